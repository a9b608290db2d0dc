/*
 * Generic click callback passing the clicked view along with an item of type T.
 */
package com.jalmevan.animalvideo.maker.classes;

import android.view.View;

public interface OnItemClickListner<T> {
    void onItemClick(View view, T object);
}
