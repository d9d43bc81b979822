/*
 * Cube search contract: the view loads cubes for a query with page, size and a local flag, and
 * reacts to a chosen cube; the callback receives a loaded page with a more-results flag, or a list
 * of found cubes.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.cube.model.Cube;

import java.util.ArrayList;

/**
 * @FILELocation com.sollenex.android.common.search.contract.CubeContract
 */
public class CubeContract {
    public interface CubeView extends Presenter {
        void onCubeSelected(Cube cube);
        void loadCubes(String query, int page, int size, boolean local);
    }

    public interface CubeListCallback {
        void onCubesLoaded(String query, ArrayList<Cube> cubes, boolean more);
        void onCubesFound(ArrayList<Cube> cubes);
    }
}
