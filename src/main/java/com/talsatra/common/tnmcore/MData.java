package com.talsatra.common.tnmcore;

/**
  Marker interface for data objects
*/
public interface MData{
   
}
