/*
 * Map from each key to a list of values, with addValue for adding one value.
 */
package com.sina.mail.api;

import java.util.List;
import java.util.Map;

interface MultiValueMap2<K, V> extends Map<K, List<V>> {
  
  void addValue(K key, V value);
  
  }
