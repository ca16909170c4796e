/*
 * Builds, parses, searches and serializes a tree of tag-length-value nodes. Each node's header is
 * a 2-byte tag and a 2-byte length, both little-endian, followed by the value bytes. A node whose
 * tag has UafConstants.RECURSIVE_BIT keeps two views of its content: value holds the concatenated
 * encoding of its children, and children holds the node objects. appendChild and parse keep those
 * two views in step. Wrapper nodes are built bottom-up, because a child's bytes are copied into
 * the parent at the moment it is added.
 */
package com.gt.fido.uafv1.core;

import com.gt.fido.uafv1.client.DEBUG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TlvNode {
	protected short tag;
	protected short length;
	protected byte[] value;
	protected ArrayList<TlvNode> children;
	
	/**
	 * A blank node for parse to fill; value stays null until then, so toBytes needs parse to run
	 * first.
	 */
	public TlvNode() {
		tag = 0;
		length = 0;
		value = null;
		children = null;
	}
	
	/**
	 * Starts an empty wrapper whose value stays null until the first appendChild; leaf tags are
	 * rejected.
	 */
	public TlvNode(short tag) throws FidoException {
		if((tag & UafConstants.RECURSIVE_BIT) == 0) {
			throw new FidoException("Construct wrapper tag without recursive bit in tag!");
		}
		
		this.tag = tag;
		this.length = 0;
		this.value = null;
		this.children = new ArrayList<>();
	}

	public TlvNode(short tag, TlvNode child) throws FidoException {
		if((tag & UafConstants.RECURSIVE_BIT) == 0) {
			throw new FidoException("Construct wrapper tag without recursive bit in tag!");
		}
		
		this.tag = tag;
		// The child's full encoding, header included, becomes this node's entire value.
		this.value = child.toBytes();
		this.length = (short) value.length;		
		this.children = new ArrayList<>();
		this.children.add(child);
	}
	
	public TlvNode(short tag, byte[] value) {
		this.tag = tag;
		// The cast keeps only 16 bits. A 40000-byte value is 0x9C40, stored as -25536. toBytes
		// still writes 40 9C, and parse reads those bytes back as the unsigned length 40000.
		this.length = (short) value.length;
		this.value = value;
		this.children = null;
	}
	
	/**
	 * Reads consecutive nodes from a wrapper's value, stepping 4 header bytes plus each child's
	 * unsigned length. Example: 10 bytes holding a child of length 2 and then one of length 0 are
	 * read at positions 0 and 6, and position 10 ends the loop. Returns null instead of an empty
	 * list when nothing parses.
	 */
	private ArrayList<TlvNode> parseChildren(byte[] input) {
		if(input == null) {
			return null;
		}
		
		ArrayList<TlvNode> childList = new ArrayList<>();
		for(int pos = 0; pos < input.length; ) {
			TlvNode child = new TlvNode().parse(input, pos);
			
			// Stop parsing on error
			if(child == null) {
				// parse returns null only when fewer than 4 bytes remain, so trailing bytes
				// shorter than a header are dropped.
				break;
			}

			// Masked because length is stored as a signed short.
			pos += 4 + (child.getLength() & 0xffff);
			childList.add(child);
		}
		
		return (childList.size() > 0 ? childList : null);
	}
	
	/**
	 * Appends the child's current encoding after the existing value, so children appear in the
	 * bytes in call order. Changes made to the child object afterwards are not reflected in this
	 * node's value.
	 */
	public TlvNode appendChild(TlvNode child) throws FidoException, IOException {
		if((tag & UafConstants.RECURSIVE_BIT) == 0) {
			throw new FidoException("Append sub tag without recursive bit in tag!");
		}
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if(this.value != null && this.value.length > 0) {
			outputStream.write(this.value);
		}
		
		outputStream.write(child.toBytes());
		
		this.value = outputStream.toByteArray();
		this.length = (short) this.value.length;
		if(this.children == null) {
			this.children = new ArrayList<>();
		}
		
		this.children.add(child);
		
		return this;
	}
	
	/**
	 * Reads one node at offset and returns this. It returns null when offset is negative or fewer
	 * than 4 bytes remain. Example: bytes 0b 2e 02 00 aa bb give tag 0x2e0b, length 2 and value aa
	 * bb.
	 */
	public TlvNode parse(byte[] input, int offset) {
		if(offset < 0) {
			return null;
		}
		
		int allowedSize = offset + 4;
		if(allowedSize > input.length) {
			return null;
		}
		
		tag = (short) (((input[offset + 1] & 0xff) << 8) | ((input[offset] & 0xff)));
		length = (short) (((input[offset + 3] & 0xff) << 8) | ((input[offset + 2] & 0xff)));
		int valueLength = length & 0xffff;

		// A zero length, or a declared length that runs past the end of input, leaves value null
		// while length keeps the declared number.
		if(valueLength > 0 && allowedSize + valueLength <= input.length) {
			value = new byte[valueLength];
			System.arraycopy(input, offset + 4, value, 0, valueLength);
		} else {
			value = null;
		}
		
		// children is assigned only for wrapper tags, so a leaf keeps whatever children it held
		// before.
		if((tag & UafConstants.RECURSIVE_BIT) != 0) {
			children = parseChildren(value);
		}
		
		return this;
	}
	
	/**
	 * Searches depth-first, pre-order. A matching node is returned without searching below it, so
	 * a match nested inside another match is left out.
	 */
	public ArrayList<TlvNode> findAll(short needle) {
		ArrayList<TlvNode> result = new ArrayList<>();
		if(tag == needle) {
			result.add(this);
		} else {
			if(children != null) {
				for(TlvNode child : children) {
					ArrayList<TlvNode> all = child.findAll(needle);
					if(all != null) {
						result.addAll(all);
					}
				}
			}
		}
		
		return result;
	}
	
	public short getLength() {
		return length;
	}
	
	/**
	 * Checks this node first, then each child subtree in order, and returns the first hit or null.
	 */
	public TlvNode findFirst(short needle) {
		if(tag == needle) {
			return this;
		}
		
		if(children != null) {
			for(TlvNode child : children) {
				TlvNode found = child.findFirst(needle);
				if(found != null) {
					return found;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Writes the header from the tag and length fields, low byte first, then the value. Example:
	 * tag 0x2e0b with a 9-byte value starts 0b 2e 09 00.
	 */
	public byte[] toBytes() {
		byte[] result = new byte[4 + value.length];
		result[0] = (byte) (tag  & 0xff);
		result[1] = (byte) ((tag >> 8)  & 0xff);
		result[2] = (byte) (length  & 0xff);
		result[3] = (byte) ((length >> 8)  & 0xff);
		System.arraycopy(value, 0, result, 4, value.length);
		return result;
	}
	
	public ArrayList<TlvNode> getChildren() {
		return children;
	}
	
	public short getTag() {
		return tag;
	}
	
	public byte[] getValue() {
		return value;
	}
	
	/**
	 * length is appended as a signed short, so values above 32767 print as negative numbers.
	 */
	public String toDebugString() {
		StringBuilder builder = new StringBuilder();
		builder.append(UafConstants.getTagName(tag));
		builder.append(":");
		builder.append(length);
		builder.append("\n");

		if(children == null) {
            builder.append(DEBUG.showBytes(value));
		} else {
			for(TlvNode child : children) {
				builder.append(child.toDebugString());
			}
		}  
		
		return DEBUG.removeExtraNewLine(builder.toString());
	}
}
