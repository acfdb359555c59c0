/*
 * Identifies one entry of the mixed ad and content list by value, key and whether it is an ad.
 * Entries are compared this way when DiffUtil lines up list updates.
 */
package com.ixtafen.nativead;

class AdKey {
    final int value;
    final long key;
    final boolean isAd;
    
    private AdKey(int value, long key, boolean isAd) {
        this.value = value;
        this.key = key;
        this.isAd = isAd;
    }

    static AdKey ofAd(int index){
        // Ad keys reuse the slot index as both value and key.
        return new AdKey(index, index, true);
    }
    
    static AdKey ofItem(int value, long key){
        return new AdKey(value, key, false);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdKey adKey = (AdKey) o;
        // `isAd` takes part here, so ad slot 5 is not equal to an item with value 5 and key 5.
        return value == adKey.value &&
                key == adKey.key &&
                isAd == adKey.isAd;
    }
}
