/*
 * Picks a camera preview size and writes preview, flash, zoom and portrait-rotation settings for a
 * barcode-scanning camera. The constructor records the screen size and the current orientation.
 * initFromCameraParameters reads the camera's defaults and chooses cameraResolution.
 * setDesiredCameraParameters then writes that resolution back along with flash, zoom and rotation,
 * so it must run second: until then cameraResolution is null. Zoom is worked out in tenths, so 27
 * means 2.7x.
 */
package com.galnovex.uap.um.control.zxingtwodcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;

import com.galnovex.uap.um.log.Log;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class CameraConfigurationManager {
   private static final String TAG;
   private static final Pattern COMMA_PATTERN;
   /**
    * Target zoom in tenths, so 27 means 2.7x; setZoom starts from the same literal 27.
    */
   private static final int TEN_DESIRED_ZOOM = 27;
   private static final int DESIRED_SHARPNESS = 30;
   private final Context context;
   private Point screenResolution;
   private Point cameraResolution;
   private int previewFormat;
   private String previewFormatString;
   /**
    * Holds Configuration.orientation, where 1 is ORIENTATION_PORTRAIT; the constructor overwrites
    * this default.
    */
   private int orientation = 1;

   CameraConfigurationManager(Context context, int width, int height) {
      this.context = context;
      this.orientation = this.context.getResources().getConfiguration().orientation;
      this.screenResolution = new Point(width, height);
   }

   /**
    * Must be called before setDesiredCameraParameters, because it is the only place that sets
    * cameraResolution.
    */
   void initFromCameraParameters(Camera camera) {
      Camera.Parameters parameters = camera.getParameters();
      this.previewFormat = parameters.getPreviewFormat();
      this.previewFormatString = parameters.get("preview-format");
      com.galnovex.uap.um.log.Log.d(TAG, "Default preview format: " + this.previewFormat + '/' + this.previewFormatString);
      com.galnovex.uap.um.log.Log.d(TAG, "Screen resolution: " + this.screenResolution);
      this.cameraResolution = getCameraResolution(parameters, this.screenResolution);
      com.galnovex.uap.um.log.Log.d(TAG, "Camera resolution: " + this.cameraResolution);
   }

   void setDesiredCameraParameters(Camera camera) {
      Camera.Parameters parameters = camera.getParameters();
      com.galnovex.uap.um.log.Log.d(TAG, "Setting preview size: " + this.cameraResolution);
      parameters.setPreviewSize(this.cameraResolution.x, this.cameraResolution.y);
      this.setFlash(parameters);
      this.setZoom(parameters);
      // Only portrait gets the 90-degree rotation and display orientation; landscape keeps the
      // camera's native orientation.
      if (1 == this.orientation) {
         parameters.set("orientation", "portrait");
         parameters.set("rotation", 90);

         try {
            // setDisplayOrientation is looked up by reflection for older API levels
            Method method = camera.getClass().getMethod("setDisplayOrientation", new Class[]{Integer.TYPE});
            // Any failure in the reflective lookup or call is only logged, and the remaining
            // parameters are still applied below.
            if (method != null) {
               method.invoke(camera, new Object[]{Integer.valueOf(90)});
            }
         } catch (Exception ex) {
            com.galnovex.uap.um.log.Log.d(TAG, ex.getMessage());
         }
      }

      // All changes are collected in one Parameters object and applied in a single call, after the
      // flash and zoom edits.
      camera.setParameters(parameters);
   }

   Point getCameraResolution() {
      return this.cameraResolution;
   }

   Point getScreenResolution() {
      return this.screenResolution;
   }

   int getPreviewFormat() {
      return this.previewFormat;
   }

   String getPreviewFormatString() {
      return this.previewFormatString;
   }

   /**
    * Reads the supported list from "preview-size-values", falling back to "preview-size-value". If
    * neither gives a usable size, it uses the screen size rounded down to multiples of 8, for
    * example 1081x1920 becomes 1080x1920.
    */
   private static Point getCameraResolution(Camera.Parameters parameters, Point screenResolution) {
      String previewSizeValueString = parameters.get("preview-size-values");
      if (null == previewSizeValueString) {
         previewSizeValueString = parameters.get("preview-size-value");
      }

      Object cameraResolution = null;
      if (null != previewSizeValueString) {
         com.galnovex.uap.um.log.Log.d(TAG, "preview-size-values parameter: " + previewSizeValueString);
         cameraResolution = findBestPreviewSizeValue(previewSizeValueString, screenResolution);
      }

      if (null == cameraResolution) {
         cameraResolution = new Point(screenResolution.x >> 3 << 3, screenResolution.y >> 3 << 3);
      }

      return (Point)cameraResolution;
   }

   /**
    * Scores each "WxH" entry by |W - long screen edge| + |H - short screen edge| and keeps the
    * lowest score. For a 720x1280 screen, "640x480" scores 640 + 240 = 880, while "1280x720"
    * scores 0 and ends the search. Returns null when no entry parses to positive sizes.
    */
   private static Point findBestPreviewSizeValue(CharSequence previewSizeValueString, Point screenResolution) {
      int bestX = 0;
      int bestY = 0;
      int diff = Integer.MAX_VALUE;
      int longScreenEdge = screenResolution.x > screenResolution.y?screenResolution.x:screenResolution.y;
      int shortScreenEdge = screenResolution.x > screenResolution.y?screenResolution.y:screenResolution.x;
      String[] previewSizeStrings = COMMA_PATTERN.split(previewSizeValueString);
      String[] sizeArray = previewSizeStrings;
      int len = previewSizeStrings.length;

      for(int index = 0; index < len; ++index) {
         String previewSize = sizeArray[index];
         previewSize = previewSize.trim();
         // 120 is the character 'x', which separates width from height.
         int dimPosition = previewSize.indexOf(120);
         if (dimPosition < 0) {
            com.galnovex.uap.um.log.Log.w(TAG, "Bad preview-size: " + previewSize);
         } else {
            int maybeY;
            int dim;
            try {
               dim = Integer.parseInt(previewSize.substring(0, dimPosition));
               maybeY = Integer.parseInt(previewSize.substring(dimPosition + 1));
            } catch (NumberFormatException e) {
               com.galnovex.uap.um.log.Log.w(TAG, "Bad preview-size: " + previewSize);
               continue;
            }

            int newDiff = Math.abs(dim - longScreenEdge) + Math.abs(maybeY - shortScreenEdge);
            // An exact match cannot be beaten, so the loop stops early.
            if (newDiff == 0) {
               bestY = maybeY;
               bestX = dim;
               break;
            }

            // The strict comparison means the first of several equally close sizes is kept.
            if (newDiff < diff) {
               diff = newDiff;
               bestX = dim;
               bestY = maybeY;
            }
         }
      }

      return bestX > 0 && bestY > 0?new Point(bestX, bestY):null;
   }

   /**
    * Returns the listed value, in tenths, that is closest to the target. The best value starts at
    * 0, so with a target of 27 and values "1.0,2.0,3.0" it moves 10 → 20 → 30 and returns 30. Any
    * unparsable entry returns the target unchanged.
    */
   private static int findBestMotZoomValue(CharSequence stringValues, int tenDesiredZoom) {
      int tenBestValue = 0;
      String[] values = COMMA_PATTERN.split(stringValues);
      String[] valueArray = values;
      int count = values.length;

      for(int index = 0; index < count; ++index) {
         String stringValue = valueArray[index];
         stringValue = stringValue.trim();

         double value;
         try {
            value = Double.parseDouble(stringValue);
         } catch (NumberFormatException e) {
            return tenDesiredZoom;
         }

         int tenValue = (int)(10.0D * value);
         if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - tenBestValue)) {
            tenBestValue = tenValue;
         }
      }

      return tenBestValue;
   }

   private void setFlash(Camera.Parameters parameters) {
      // Flash value 1 applies only to that model running on SDK level 3; every other device gets
      // 2. Flash mode is switched off in both cases.
      if(Build.MODEL.contains("Behold II") && CameraManager.SDK_INT == 3) {
         parameters.set("flash-value", 1);
      } else {
         parameters.set("flash-value", 2);
      }

      parameters.set("flash-mode", "off");
   }

   /**
    * Runs when "zoom-supported" is missing or true. The target starts at 27, is capped by max-zoom
    * (converted to tenths), then capped by taking-picture-zoom-max (used as a raw integer), then
    * snapped to the nearest mot-zoom-values entry.
    */
   private void setZoom(Camera.Parameters parameters) {
      String zoomSupportedString = parameters.get("zoom-supported");
      if(null == zoomSupportedString || Boolean.parseBoolean(zoomSupportedString)) {
         int tenDesiredZoom = 27;
         String maxZoomString = parameters.get("max-zoom");
         if(null != maxZoomString) {
            try {
               int maxZoom = (int)(10.0D * Double.parseDouble(maxZoomString));
               if(27 > maxZoom) {
                  tenDesiredZoom = maxZoom;
               }
            } catch (NumberFormatException e) {
               com.galnovex.uap.um.log.Log.w(TAG, "Bad max-zoom: " + maxZoomString);
            }
         }

         String takingPictureZoomMaxString = parameters.get("taking-picture-zoom-max");
         if(null != takingPictureZoomMaxString) {
            try {
               int takingPictureZoomMax = Integer.parseInt(takingPictureZoomMaxString);
               if(tenDesiredZoom > takingPictureZoomMax) {
                  tenDesiredZoom = takingPictureZoomMax;
               }
            } catch (NumberFormatException e) {
               com.galnovex.uap.um.log.Log.w(TAG, "Bad taking-picture-zoom-max: " + takingPictureZoomMaxString);
            }
         }

         String motZoomValuesString = parameters.get("mot-zoom-values");
         if(null != motZoomValuesString) {
            tenDesiredZoom = findBestMotZoomValue(motZoomValuesString, tenDesiredZoom);
         }

         String motZoomStepString = parameters.get("mot-zoom-step");
         if(null != motZoomStepString) {
            try {
               double t = Double.parseDouble(motZoomStepString.trim());
               int tenZoomStep = (int)(10.0D * t);
               if(tenZoomStep > 1) {
                  // Rounds down to a whole number of steps; a step of 0.5 becomes 5, so 27 becomes
                  // 25.
                  tenDesiredZoom = tenDesiredZoom - tenDesiredZoom % tenZoomStep;
               }
            } catch (NumberFormatException e) {
               ;
            }
         }

         // "zoom" is written as a decimal, for example 25 becomes "2.5", and only when the device
         // reported max-zoom or mot-zoom-values.
         if(null != maxZoomString || null != motZoomValuesString) {
            parameters.set("zoom", String.valueOf((double)tenDesiredZoom / 10.0D));
         }

         if(null != takingPictureZoomMaxString) {
            // taking-picture-zoom receives the tenths value as it is, without dividing by 10.
            parameters.set("taking-picture-zoom", tenDesiredZoom);
         }
      }

   }

   static {
      TAG = "CameraConfigurationManager";
      COMMA_PATTERN = Pattern.compile(",");
   }

   public int getScreenOrientation() {
      return this.orientation;
   }
}
