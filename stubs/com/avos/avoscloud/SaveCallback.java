package com.avos.avoscloud;

/** Stand-in for LeanCloud's SaveCallback (not served by any registry): told when a save ends. */
public abstract class SaveCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected void internalDone0(Void v, AVException e) {
        done(e);
    }
}
