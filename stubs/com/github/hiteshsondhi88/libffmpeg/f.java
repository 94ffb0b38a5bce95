/*
 * Part of the stand-in for com.github.hiteshsondhi88.libffmpeg (not served): gives the Context.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

public interface f {

    Context a();
}
