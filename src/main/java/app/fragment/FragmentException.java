/*
 * Unchecked exception base that carries a message and the Fragment it concerns; only subclasses
 * can be instantiated.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

/**
 * フラグメントに関連付けられた例外の基底クラス。
 */
public abstract class FragmentException extends RuntimeException {
    /** この例外に関連付けられたフラグメント。 */
    public final Fragment fragment;

    /** @param fragment この例外の原因となったフラグメント。 */
    public FragmentException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
