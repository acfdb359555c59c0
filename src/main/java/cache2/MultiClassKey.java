package cache2;

/**
 * Key made of up to three classes.
 */
public class MultiClassKey {
    private Class first;
    private Class second;
    private Class third;

    /**
     * empty constructor
     * 
     */
    public MultiClassKey() {
    }

    /**
     * Constructor for a MultiClasskey object
     * @param first
     * @param second
     */
    public MultiClassKey(Class first, Class second) {
        setFirstSecond(first, second);
    }

    /**
     * Constructor for a MultiClassKey object
     * 
     * @param first
     * @param second
     * @param third
     */
    public MultiClassKey(Class first, Class second, Class third) {
        setAll(first, second, third);
    }

    /**
     * Set the MultiClassKey values
     * 
     * @param first
     * @param second
     */
    public void setFirstSecond(Class first, Class second) {
        setAll(first, second, (Class)null);
    }

    /**
     * Check if MultiClassKey objects are equal
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            MultiClassKey key = (MultiClassKey)o;
            if (!this.first.equals(key.first)) {
                return false;
            } else if (!this.second.equals(key.second)) {
                return false;
            } else {
                if (!Util.objectsEqual(this.third, key.third)) {
                    return false;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Get hashcode value for MultiClassKey object
     */
    public int hashCode() {
        int result = this.first.hashCode();
        result = result * 31 + this.second.hashCode();
        result = result * 31 + (this.third != null?this.third.hashCode():0);
        return result;
    }

    /**
     * Set values for MultiClassKey object
     * 
     * @param first
     * @param second
     * @param third
     */
    public void setAll(Class first, Class second, Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Returns a string representation of the MulticlassKey
     */
    public String toString() {
        return "MultiClassKey{first=" + this.first + ", second=" + this.second + '}';
    }
}
