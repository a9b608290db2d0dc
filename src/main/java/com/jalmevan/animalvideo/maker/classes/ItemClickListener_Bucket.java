/*
 * Callback contract for reporting a click on a view together with its integer position.
 */
package com.jalmevan.animalvideo.maker.classes;

import android.view.View;

public interface ItemClickListener_Bucket {

        void onClick(View view, int position);
}
