/*
 * Holds four text slots and four boolean flags, all cleared at construction; subclasses decide in
 * applyFlag how a flag index changes them.
 */
package com.elrador.axmolutils;

abstract public
class FlagHolder {
    public String primaryText = null;
    public String secondaryText = null;
    public String tertiaryText = null;
    public String quaternaryText = null;
    protected boolean flags[] = new boolean[4];

    public FlagHolder() {
        for (int i=0; i<4; i++ ) {
            flags[i] = false;
        }
    }

    /**
     * The flag must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    public boolean isFlagSet(int flag) {
        return flags[flag];
    }

    abstract public void applyFlag(int flag);
}
