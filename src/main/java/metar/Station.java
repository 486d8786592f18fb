/*
 * Plain data holder filled through setters, with a lazily built Vector2 of latitude and longitude;
 * elevation is stored but used by neither equals nor toString.
 */
package metar;

import geometry.Vector2;

import java.io.Serializable;

/** 
 * Holds the identification code, latitude and longitude of a METAR station. Stations
 * will be considered equal if either stations have the same ID or nearly identical latitude and
 * longitude.
 */

public class Station implements Serializable {

   private String stationId;
   
   private float latitude;
   private float longitude;
   private float elevation;
   
   private transient Vector2 location;

   public float getElevation() {
      return elevation;
   }

   public float getLatitude() {
      return latitude;
   }

   public float getLongitude() {
      return longitude;
   }

   public String getStationId() {
      return stationId;
   }

   /**
    * x holds latitude and y holds longitude. The vector is transient, so it is rebuilt after
    * deserialization, but once built it is not refreshed by later setLatitude or setLongitude
    * calls.
    */
   public Vector2 getLocation() {
      if (location == null)
         location = new Vector2 (latitude, longitude);
      return location;
   }

   public boolean equals(Object object) {
      if (object instanceof Station) {
         Station other = (Station)object;
         // A matching ID decides first; otherwise both coordinates must differ by under 0.0001, so
         // latitudes 45.00000 and 45.00005 still match.
         if (other.getStationId().equals(stationId))
            return true;
         else if (Math.abs(other.getLatitude() - getLatitude()) < 0.0001 
               && Math.abs(other.getLongitude() - getLongitude()) < 0.0001)
            return true;
         else
            return false;
      }
      else
         return false;
   }

   public void setElevation(Double elevation) {
      // A null elevation is stored as 0.
      this.elevation = elevation == null ? 0 : elevation.floatValue();
   }

   public void setLatitude(float latitude) {
      this.latitude = latitude;
   }

   public void setLongitude(float longitude) {
      this.longitude = longitude;
   }

   public void setStationId(String stationId) {
      this.stationId = stationId;
   }
   
   public String toString() {
      return stationId + " " + latitude + " " + longitude;
   }

}
