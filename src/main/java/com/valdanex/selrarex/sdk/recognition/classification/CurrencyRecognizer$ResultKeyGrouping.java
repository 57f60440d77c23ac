package com.valdanex.selrarex.sdk.recognition.classification;

import kotlin.collections.Grouping;

import java.util.Iterator;

/**
 * Groups recognitions by network output id. evaluateRecognitions counts each group to find the
 * most frequent id.
 */
public final class CurrencyRecognizer$ResultKeyGrouping implements Grouping {
  public final Iterable $list;

  public CurrencyRecognizer$ResultKeyGrouping(Iterable list) {
    this.$list = list;
  }

  @Override
  public Object keyOf(Object element) {
    return Integer.valueOf(((RawRecognition)element).id);
  }

  @Override
  public Iterator<RawRecognition> sourceIterator() {
    return this.$list.iterator();
  }
}
