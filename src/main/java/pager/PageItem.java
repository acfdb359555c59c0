package pager;

/**
 * Bean for a page
 */

public class PageItem {
    /**
     * Title
     */
    private String title;
    /**
     * Tag for page
     */
    private Object tag;

    /**
     * Constructor
     * 
     * @param title
     * @param tag
     */
    public PageItem(String title, Object tag) {
        this.title = title;
        this.tag = tag;
    }

    /**
     * Title for the page
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter for the title
     * @param title:title for the page
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for tag
     * 
     * @return return the tag
     */
    public Object getTag() {
        return this.tag;
    }
}
