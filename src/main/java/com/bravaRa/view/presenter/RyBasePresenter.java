package com.bravaRa.view.presenter;

/**
 * Base of the presenters that serve a view of type V.
 */
public class RyBasePresenter<V> {
}
