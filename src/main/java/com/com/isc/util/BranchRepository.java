/*
 * Read access to Branch2 records, either the full list or those matching a search term.
 */
package com.com.isc.util;

import com.com.isc.model.Branch2;

import java.util.List;

public interface BranchRepository {
    List<Branch2> getAll();
    List<Branch2> search(String term);
}
