// Stands in for the fragment library's transition implementation (under the short name the caller
// imports); nothing of it is called.
package androidx.fragment.app;

public class w0_2 {
}
