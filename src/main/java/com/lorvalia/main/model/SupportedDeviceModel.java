package com.lorvalia.main.model;

import java.util.Arrays;
import java.util.List;

/**
 * Computer models that come with the app preloaded; pairing one makes the user a PreloadUser.
 * The tree names no such model, so the list is empty.
 */
public class SupportedDeviceModel {
    private static final List<String> MODELS = Arrays.asList();

    public static boolean isSupportedDeviceModel(String pcModel) {
        return MODELS.contains(pcModel);
    }
}
