package com.db.pbc.phototan.db.device;

/**
 * One activation stored on this device as the token list shows it: its "serial-sequence" id, by
 * which it is deleted, and the description stored under that id ("" when none is stored).
 */
public class ActivationToken {

    private final String tokenId;
    private final String description;

    public ActivationToken(String tokenId, String description) {
        this.tokenId = tokenId;
        this.description = description;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getId() {
        return tokenId;
    }

    public String getDescription() {
        return description;
    }
}
