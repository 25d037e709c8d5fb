package com.selranor.base.apm;

public final class R {

    private R() {

    }

}
