/*
 * Wraps the Direct3D feature level of a GPU. It also provides comparators that rank levels, or
 * GPUs by their level, on the numeric constant from getDxConstant.
 */
package com.nornetec.izzy.results.systeminfo;

import java.util.Comparator;

public class GpuFeatureLevel {

  private D3dFeatureLevel dxFeatureLevel;

  public GpuFeatureLevel() {
  }

  public GpuFeatureLevel(D3dFeatureLevel dxFeatureLevel) {
    this.dxFeatureLevel = dxFeatureLevel;
  }

  public D3dFeatureLevel getDxFeatureLevel() {
    return this.dxFeatureLevel;
  }

  public void setDxFeatureLevel(D3dFeatureLevel dxFeatureLevel) {
    this.dxFeatureLevel = dxFeatureLevel;
  }

  public static final Comparator<D3dFeatureLevel> MAX_DX_FEATURE_LEVEL =
      new Comparator<D3dFeatureLevel>() {
        @Override
        public int compare(D3dFeatureLevel o1, D3dFeatureLevel o2) {
          // Sorts in ascending order of the constant, so max() with this comparator returns the
          // highest level.
          return Integer.compare(o1.getDxConstant(), o2.getDxConstant());
        }
      };

  public static final Comparator<GraphicsProcessingUnit> MAX_DX_FEATURE_LEVEL_GPU =
      new Comparator<GraphicsProcessingUnit>() {
        @Override
        public int compare(GraphicsProcessingUnit o1, GraphicsProcessingUnit o2) {
          // Both GPUs need a feature level holding a non-null D3dFeatureLevel; otherwise a
          // NullPointerException is thrown.
          return MAX_DX_FEATURE_LEVEL.compare(
              o1.getFeatureLevel().getDxFeatureLevel(),
              o2.getFeatureLevel().getDxFeatureLevel()
          );
        }
      };

}
