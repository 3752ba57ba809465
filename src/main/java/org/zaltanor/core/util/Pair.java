package org.zaltanor.core.util;

/**
 * Holds two values; equality, hashing and text come from both values through Bean, and either
 * value may be null.
 */
public class Pair<L, R> extends Bean
{
    private final L left;
    private final R right;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public Pair(L left_, R right_)
    {
        left = left_;
        right = right_;
    }

    ////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////

    public static <L, R> Pair<L, R> create(L left_, R right_)
    {
        return new Pair<L, R>(left_, right_);
    }

    public L getLeft()
    {
        return left;
    }

    public R getRight()
    {
        return right;
    }
}
