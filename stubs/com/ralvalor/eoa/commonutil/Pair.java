// Stand-in for the maker's utility library com.ralvalor.eoa.commonutil: a serializable pair.
package com.ralvalor.eoa.commonutil;

import java.io.Serializable;

public class Pair<F, S> implements Serializable {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
