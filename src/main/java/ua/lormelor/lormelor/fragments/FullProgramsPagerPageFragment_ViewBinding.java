/*
 * Binds the fragment's recyclerView field to the full_program view inside the given root view.
 * findRequiredViewAsType throws when that view is missing or is not a RecyclerView.
 */
package ua.lormelor.lormelor.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class FullProgramsPagerPageFragment_ViewBinding implements Unbinder {
  public FullProgramsPagerPageFragment_ViewBinding(FullProgramsPagerPageFragment target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.full_program, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
