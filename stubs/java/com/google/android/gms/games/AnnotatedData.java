// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2), AnnotatedData.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
