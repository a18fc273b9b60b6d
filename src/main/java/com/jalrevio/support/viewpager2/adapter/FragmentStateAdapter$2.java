package com.jalrevio.support.viewpager2.adapter;

import androidx.lifecycle.h;
import androidx.lifecycle.j;
import androidx.lifecycle.l;

class FragmentStateAdapter$2 implements j {

    @Override
    public void a(l source, h.b_2 event) {
        throw null;
    }
}
