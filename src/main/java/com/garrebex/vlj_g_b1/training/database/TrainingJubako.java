package com.garrebex.vlj_g_b1.training.database;

/**
 * A card of a jubako training. Cards with the same line order form one group; a card belongs in
 * cell (x 1..4, y 1..3), or in no cell when both are 0; type 3 is a pre-placed card. The
 * training's texts are repeated on each card.
 */
public class TrainingJubako {

    /** The picture of a card. */
    public static class Card {
        final String fileName;

        Card(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() { return fileName; }
    }

    int jubakoId;
    int lineOrder;
    int x;
    int y;
    int type;
    String text;
    Card card;
    String title;
    String subTitle;
    String comment;
    String question;
    String explanation;
    String voiceFileName;

    public int getJubakoId() { return jubakoId; }
    public int getLineOrder() { return lineOrder; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getText() { return text; }
    public Card getCard() { return card; }
    public String getCourseId() { return title; }
    public String getLessonId() { return subTitle; }
    public String getUnitId() { return comment; }
    public String getNaviId() { return question; }
    public String getExplanation() { return explanation; }
    public String getVoiceFileName() { return voiceFileName; }

    /** The text without its ruby readings and tags. */
    public String getPlainText() {
        return text.replaceAll("<rt>.*?</rt>", "").replaceAll("<[^>]*>", "");
    }
}
