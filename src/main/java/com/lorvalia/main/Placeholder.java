package com.lorvalia.main;

/**
 * Just a placeholder...
 */
class Placeholder {
}
