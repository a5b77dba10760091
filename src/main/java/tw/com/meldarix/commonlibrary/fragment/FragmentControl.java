/*
 * Callback for swapping in a fragment, identified by a group and a name.
 */
package tw.com.meldarix.commonlibrary.fragment;

public interface FragmentControl {

    void changeFragment(BaseFragment frag, String belong, String name);

}
