/*
 * Holds one public RoundImageView field, ivUserLogo, for callers to use.
 */
package com.dalvodor.activity;

import com.dalvodor.view.RoundImageView;

class GoodList {
    public RoundImageView ivUserLogo ;


}
