/*
 * Stand-in for the obfuscated support-library Fragment (android.a.a.a.d): a small adapter over
 * android.app.Fragment. Each platform callback calls super first and then the obfuscated hook the
 * app overrides; the hooks do nothing by default.
 */
package android.a.a.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class d extends Fragment {

    public d() {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated */
    public void e(Bundle savedInstanceState) {
    }

    /** onStart */
    public void i() {
    }

    /** onResume */
    public void j() {
    }

    /** onDestroyView */
    public void m() {
    }

    /** onDestroy */
    public void n() {
    }

    /** getActivity */
    public final Activity c() {
        return getActivity();
    }

    /** getResources */
    public final Resources d() {
        return getResources();
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        i();
    }

    @Override
    public void onResume() {
        super.onResume();
        j();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        n();
    }
}
