/*
 * Holds the three ids and the title of one FAQ exactly as passed in, fixed after construction;
 * FaqCardLayoutAdapter shows the title and sends the main id when a row is tapped.
 */
package net.garrimex.data.model.faq;

/**
 * One FAQ in a list: its ids and title.
 */
public class FaqListEntity {
    private final String faqMainId;
    private final String faqContentId;
    private final String faqDisplayId;
    private final String faqTitle;

    public FaqListEntity(String faqMainId, String faqContentId, String faqDisplayId, String faqTitle) {
        this.faqMainId = faqMainId;
        this.faqContentId = faqContentId;
        this.faqDisplayId = faqDisplayId;
        this.faqTitle = faqTitle;
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public String getFaqContentId() {
        return faqContentId;
    }

    public String getFaqDisplayId() {
        return faqDisplayId;
    }

    public String getFaqTitle() {
        return faqTitle;
    }
}
