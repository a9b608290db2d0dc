/*
 * Callback contract handing the implementer a clicked view and its integer position.
 */
package com.jalmevan.animalvideo.maker.classes;

import android.view.View;

public interface ItemClickListener_Media {

    void onClick_child(View view, int pos);
}
