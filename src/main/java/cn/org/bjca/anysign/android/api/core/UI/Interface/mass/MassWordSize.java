/*
 * Plain holder of three writable public ints, set by the constructor with no checks, so zero or
 * negative values pass through unchanged.
 */
package cn.org.bjca.anysign.android.api.core.UI.Interface.mass;

/**
 * Size of one handwritten word of a comment, and the words in a line.
 */
public class MassWordSize {
    public int width;
    public int height;
    public int wordsInLine;

    public MassWordSize(int width, int height, int wordsInLine) {
        this.width = width;
        this.height = height;
        this.wordsInLine = wordsInLine;
    }
}
