package com.lorvalia.main.proxy;

/**
 * The account proxy's commands; each is posted to its own path under the base URL.
 */
public enum Command {
    REGISTER("register"),
    SIGN_IN("signin"),
    CHECK_STATUS("status"),
    RESET_PASSWORD("reset-password"),
    SEND_GUIDE("send-guide"),
    LIST_WEBSITE("websites"),
    PAIR_DEVICE("pair-device"),
    PAY_INFO("pay-info");

    private final String path;

    Command(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
