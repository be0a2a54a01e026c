/*
 * Callback that receives a newly loaded list of Branch objects.
 */
package com.norletec.application.utils;

import java.util.ArrayList;

import com.norletec.application.model.Branch;

public interface ListLoadCallback {
    void onListLoaded(ArrayList<Branch> newList);
}
