package mutable;

import java.util.ArrayList;

/** A list that is filled row by row and then handed on as it is. */
public final class ArrayListBuilder<E> extends ArrayList<E> {
}
