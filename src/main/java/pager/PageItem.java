package pager;

import androidx.fragment.app.Fragment;

import com.ixtafen.color.crystal.zaldelia.base.adapter.TagObject;

/**
 * Bean for a page
 */

public class PageItem extends TagObject<Fragment> {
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
        super(title, (Fragment) tag);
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
