package com.garrebex.lesson;

/**
 * One word of a conversation sentence: its label, the card slot it moves onto and the card image.
 */
class WordChunk {

    private final String label;
    private final int slot;
    private final int imageResId;

    /** The word at index of a scene's sentence. */
    WordChunk(int scene, int index, String label, int slot, int imageResId) {
        this.label = label;
        this.slot = slot;
        this.imageResId = imageResId;
    }

    String getLabel() {
        return label;
    }

    int getSlot() {
        return slot;
    }

    int getImageResId() {
        return imageResId;
    }
}
