/*
 * Parcelable creator whose type byte decides what gets rebuilt: 0 a ParcelableList, 1 a
 * ParcelRecord, 2 a ParcelableListMap, 3 a ParcelEntry, and any other value an IndexedSavedState.
 * Both createFromParcel overloads use this mapping; the one without a loader passes null, which
 * the list and map readers replace with a class loader of their own. newArray allocates arrays of
 * the matching type. Each branch reads fields in a fixed order, and that order has to match how
 * the parcel was written.
 */
package unnamed;

import android.os.Parcel;

import java.util.List;

public final class ParcelCreator implements android.os.Parcelable.ClassLoaderCreator {
   public final byte type;


   public ParcelCreator(byte type) {
      this.type = type;
   }

   /**
    * The list is prefixed by its element count. A count of 0 returns an empty list without
    * creating a builder; otherwise each of the count values is read with the resolved loader.
    */
   public static ParcelableList readList(Parcel parcel, ClassLoader loader) {
      ClassLoader classLoader = loader;
      if(loader == null) {
         classLoader = ParcelCreator.class.getClassLoader();
      }

      int count = parcel.readInt();
      if(count == 0) {
         return new ParcelableList();
      } else {
         ListBuilder builder = ListFactory.DEFAULT.newBuilder();

         for(int i = 0; i < count; ++i) {
            builder.add(parcel.readValue(classLoader));
         }

         return new ParcelableList(builder.build());
      }
   }

   /**
    * The map is prefixed by its entry count, and each entry is a string key followed by a value. A
    * value is read only after a non-null key. A null value throws, and a value that is not a List
    * throws ClassCastException.
    */
   public static ParcelableListMap readMap(Parcel parcel, ClassLoader loader) {
      ClassLoader classLoader = loader;
      if(loader == null) {
         classLoader = ParcelableListMap.class.getClassLoader();
      }

      int count = parcel.readInt();
      KeyedListMap map = new KeyedListMap(count);

      for(int i = 0; i < count; ++i) {
         String key = parcel.readString();
         if(key != null) {
            Object value = parcel.readValue(classLoader);
            // null values are rejected
            value.getClass();
            map.putList(key, (List)value);
         }
      }

      // The map view is created at most once and cached on the map, so later reads reuse the same
      // view.
      MapView cached = map.mapView;
      MapView view = cached;
      if(cached == null) {
         view = new MapView(map);
         map.mapView = view;
      }

      return new ParcelableListMap(view);
   }

   public final Object createFromParcel(Parcel parcel) {
      byte type = this.type;
      switch(type) {
      case 0:
         return readList(parcel, (ClassLoader)null);
      case 1:
         return new ParcelRecord(parcel, (ClassLoader)null);
      case 2:
         return readMap(parcel, (ClassLoader)null);
      case 3:
         return new ParcelEntry(parcel, (ClassLoader)null);
      default:
         // The IndexedSavedState constructor reads first, and then index, offset and the nested
         // parcelable are read in exactly this order.
         IndexedSavedState state = new IndexedSavedState(parcel, (ClassLoader)null);
         state.index = parcel.readInt();
         state.offset = parcel.readInt();
         state.nestedState = parcel.readParcelable((ClassLoader)null);
         return state;
      }
   }

   public final Object[] newArray(int size) {
      switch(this.type) {
      case 0:
         return new ParcelableList[size];
      case 1:
         return new ParcelRecord[size];
      case 2:
         return new ParcelableListMap[size];
      case 3:
         return new ParcelEntry[size];
      default:
         return new IndexedSavedState[size];
      }
   }

   public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
      byte type = this.type;
      switch(type) {
      case 0:
         return readList(parcel, loader);
      case 1:
         return new ParcelRecord(parcel, loader);
      case 2:
         return readMap(parcel, loader);
      case 3:
         return new ParcelEntry(parcel, loader);
      default:
         IndexedSavedState state = new IndexedSavedState(parcel, loader);
         state.index = parcel.readInt();
         state.offset = parcel.readInt();
         state.nestedState = parcel.readParcelable(loader);
         return state;
      }
   }
}
