/*
 * Shows the comparable-sales tab of a property report: area-sales summary figures, a list of
 * comparable sales, and a map with a marker for each comp and for the subject property.
 * onCreateView inflates the layout, forwards creation to the MapView, wires the map-type buttons
 * once the map is ready, then fills the area figures and starts comp handling. MapTask geocodes
 * every comp address and the subject address in the background, writes comp results into
 * addressList by comp index, and waits on a latch sized to one count per comp plus one for the
 * subject. onPostExecute then adds numbered markers and fits the camera. openMapDialog reads the
 * same addressList, and the lifecycle overrides forward each event to the MapView.
 */
package com.alremex.common.views

import android.content.Context
import android.graphics.Typeface
import android.location.Address
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.viewtooltip.ViewTooltip
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.alremex.common.R
import com.alremex.common.models.Property
import com.alremex.common.models.Property.ComparableSale
import com.alremex.common.utils.AddressUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.PropertyQueryManager
import com.alremex.common.utils.RepConstants
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.mapping.GeocoderDelegate
import com.alremex.common.utils.services.PropertyInfoService

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.CountDownLatch

import org.apache.commons.lang.mutable.MutableBoolean

/**
 * Acts as the click listener for the map-type buttons; any other clicked id is passed to the base
 * class onClick once the map is ready.
 */
class BasicPropertyReportCompsFragment : BasicPropertyReportFragment(), View.OnClickListener {

    /**
     * Set in onCreateView; the lifecycle overrides dereference it with !!, so they depend on
     * onCreateView having run first.
     */
    private var mapView: MapView? = null
    private var tooltip: ViewTooltip.TooltipView? = null;
    private var scrollView: ScrollView? = null;
    /**
     * Holds geocoded comp addresses by comp index. MapTask replaces it with a list of nulls, one
     * per comp, and fills each slot as geocoding succeeds, so failed comps stay null. While still
     * empty, before the task runs, isFull treats it as full.
     */
    var addressList = ArrayList<Address?>();

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // rootView is assigned before calling super, so it is already set while the base
        // implementation runs.
        rootView = inflater.inflate(R.layout.report_basic_comps, container, false)

        super.onCreateView(inflater, container, savedInstanceState)

        this.scrollView = rootView.findViewById(R.id.scroll_view);

        getMainActivity {
            activity -> activity.track("property_report", "comp_sales");
        }

        this.mapView = rootView.findViewById(R.id.map)

        // Forward the creation to the MapView
        try {
            // MapView needs its lifecycle forwarded. onStart, onResume, onPause, onStop,
            // onSaveInstanceState, onLowMemory and onDestroyView below do the same.
            mapView!!.onCreate(savedInstanceState)
        } catch ( e : Exception ) {
            // The error is logged and a dialog is shown, but execution continues and still
            // requests the map below.
            logger.severe("Error creating map", e );
            DialogUtils.getInstance(activity!!).showDialog("An error has occurred.  If map does not function properly please restart the app", context = activity!!);
        }

        // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
        mapView!!.getMapAsync { googleMap ->
            MapsInitializer.initialize(activity!!)
            // The map-type buttons are wired only after the map is ready, so onClick, which also
            // goes through getMapAsync, is reached only then.
            googleMap.setOnMapClickListener { openMapDialog() }
            rootView.findViewById<View>(R.id.mapTypeMenuBtn).setOnClickListener(this)
            rootView.findViewById<View>(R.id.mapTypeStdBtn).setOnClickListener(this)
            rootView.findViewById<View>(R.id.mapTypeSatBtn).setOnClickListener(this)
            rootView.findViewById<View>(R.id.mapTypeHybridBtn).setOnClickListener(this)
        }

        val addrView = rootView.findViewById<TextView>( R.id.address );
        val address = property!!.address;

        addrView.text = AddressUtils().formatAddress( address );

        var grid = rootView.findViewById<ViewGroup>( R.id.grid );
        // Every direct child of the grid gets a 10-pixel margin on each side; with no children the
        // range is empty and nothing changes.
        val numRows = grid.childCount;

        for ( rowIdx in 0 .. numRows - 1 ) {
            (grid.getChildAt( rowIdx ).layoutParams as ViewGroup.MarginLayoutParams).setMargins(10, 10, 10, 10 );
        }

        // Area figures are filled first; handleCompSales then either hides the map or starts the
        // background geocoding.
        handleAreaSales( property!! );

        handleCompSales( property!! );

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets the scroll position so the tab opens at the top.
        scrollView!!.scrollTo(0, 0);
    }

    override fun onClick(v: View) {

        // The branch on id runs inside the map callback. The menu button expands the type choices,
        // and each type button sets the map type and collapses them again.
        mapView!!.getMapAsync { googleMap ->

            val id = v.id;

            if (id == R.id.mapTypeMenuBtn) {
                toggleMapTypeButtons(true)
            } else if (id == R.id.mapTypeStdBtn) {
                googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL;
                toggleMapTypeButtons(false);
            } else if (id == R.id.mapTypeSatBtn) {
                googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE;
                toggleMapTypeButtons(false);
            } else if (id == R.id.mapTypeHybridBtn) {
                googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID;
                toggleMapTypeButtons(false);
            }
            else super@BasicPropertyReportCompsFragment.onClick(v);
        }
    }

    internal fun openMapDialog() {

        // The dialog opens only when no slot is null, that is, once every comp address has
        // geocoded successfully. The addresses and subject address are passed as parcelables under
        // the keys "addresses" and "subjectAddress".
        if ( isFull( addressList ) ) {

            getMainActivity {
                activity -> activity.track("property_report", "comp_sales_map_view");

                val args = Bundle();

                args.putParcelableArrayList("addresses", addressList);
                args.putParcelable("subjectAddress", property!!.address );

                var frag = CompsMapDialog();

                frag.arguments = args;
                frag.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
                DialogUtils.getInstance(activity).showDialogFragment(frag,"comps_map", activity);
            }

        };
    }

    /**
     * Shows either the type-choice layout or the menu button, never both at once.
     */
    private fun toggleMapTypeButtons(displayTypesLayout: Boolean) {
        val mapTypeLayout = rootView.findViewById<View>(R.id.mapTypeLayout);
        val mapTypeMenuBtn = rootView.findViewById<View>(R.id.mapTypeMenuBtn);
        mapTypeLayout.visibility = if (displayTypesLayout) View.VISIBLE else View.GONE;
        mapTypeMenuBtn.visibility = if (displayTypesLayout) View.GONE else View.VISIBLE;
    }

    /**
     * A comp at index i gets the numbered drawable from getMarkerResource. The subject passes -1
     * and keeps the default marker, as does any comp whose lookup returns 0.
     */
    private fun addMarker(loc: Location, title: String, index: Int, googleMap: GoogleMap) {

        val marker = MarkerOptions()
            .position( LatLng(loc.latitude, loc.longitude))
            .title(title);

        //index is -1 if drawing address of subject property
        if (index > -1 ) {
            val markerRes = BasicPropertyReportCompsFragment.getMarkerResource(index,this.activity!!)
            if ( markerRes != 0 ) marker.icon( BitmapDescriptorFactory.fromResource( markerRes ) )
        }

        googleMap.addMarker(marker);
    }

    override fun onStart() {
        super.onStart();
        mapView!!.onStart();
    }

    override fun onResume() {
        super.onResume();
        mapView!!.onResume();
    }

    /**
     * Renders value1 at normal text size and value2 at small size, joined by one space. For
     * example, "3" and "AVG BEDS" become "3 AVG BEDS" with the "3" larger. A null value1 leaves
     * the view's text unchanged.
     */
    private fun setMultiSizeText( value1 : String?, value2 : String?, resource: Int ) {
        if ( value1 == null ) return; //must have a value1

        val value1Size = resources.getDimensionPixelSize(R.dimen.text_size_normal);
        val value2Size = resources.getDimensionPixelSize(R.dimen.text_size_small);
        val tv = rootView.findViewById<TextView>(resource);

        val span1 = SpannableString( value1 ).also {
            value -> value.setSpan(AbsoluteSizeSpan(value1Size), 0, value1.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

        if ( value2 == null ) {
            tv.text = span1;
        } else {
            val span2 = SpannableString( value2 ).also {
                value -> value.setSpan(AbsoluteSizeSpan(value2Size), 0, value2.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }

            val result = TextUtils.concat( span1, " ", span2 );

            tv.text = result;
        }
    }

    private fun handleCompSales( property : Property ) {

        val comps = property.getComparableSales();

        // With no comps, the "no comps" message is shown and the map, its progress bar and the
        // menu button are hidden, so MapTask never starts.
        if ( comps.size == 0 ) {

            rootView.findViewById<View>(R.id.no_comps).visibility = View.VISIBLE;
            rootView.findViewById<View>(R.id.map).visibility = View.GONE;
            rootView.findViewById<View>(R.id.map_progress).visibility = View.GONE;
            rootView.findViewById<View>(R.id.mapTypeMenuBtn).visibility = View.GONE;

        } else {

            // Starts background geocoding of all comps. The list below is built at once and does
            // not wait for the task.
            MapTask( this ).execute( *comps.toTypedArray() );

            // Lookup the recyclerview in the fragment layout
            val rvCommonTracts : RecyclerView= rootView.findViewById(R.id.comp_sales);

            // Each comp is wrapped alone in a Datum, and Binder reads it back as dataItems[0].
            val datums = comps.mapTo( ArrayList() ) { RecycleAdapter.Datum(it) }

            // Binder walks viewHolder.views in sequence with the same field labels, so any change
            // to the order or number of view ids here needs the matching change in
            // onBindViewHolder.
            RecyclerViewBuilder( activity, rvCommonTracts )
                .setData( datums )
                .setViewBinder(Binder())
                .setLayoutResource(R.layout.comps_list_item)
                .setViewIds(R.id.compNum,
                    R.id.address,
                    R.id.unit,
                    R.id.unitType,
                    R.id.city,
                    R.id.recordingDate,
                    R.id.salePrice,
                    R.id.pricePerSqFt,
                    R.id.bldgArea,
                    R.id.lotSize,
                    R.id.bedrooms,
                    R.id.baths)
                .build();
        };
    }

    private fun handleAreaSales(property: Property) {

        val count = resources.getString( R.string.area_sales_count );
        // The count string resource is used as a format pattern, filled with the total number of
        // area sales.
        val countResult = java.lang.String.format( count, property.areaSales.totalAreaSales );

        setText( R.id.area_sales_count, countResult );

        roundCurrency(R.id.median_price, property.areaSales.medianValue );
        roundCurrency(R.id.max_price, property.areaSales.priceRangeMax );
        roundCurrency(R.id.min_price, property.areaSales.priceRangeMin );

        setText( R.id.median_price_per_sqft, property.areaSales.medianPricePerSqFt );
        setText( R.id.max_price_per_sqft, property.areaSales.maxPricePerSqFt );
        setText( R.id.min_price_per_sqft, property.areaSales.minPricePerSqFt );
        setText( R.id.avg_sq_ft, property.areaSales.medianLivingArea );

        // The median value is shown large with a small caption after it, for example "2.5 AVG
        // BATHS".
        setMultiSizeText(property.areaSales.medianNumBeds,"AVG BEDS", R.id.avg_beds );
        setMultiSizeText(property.areaSales.medianNumBaths,"AVG BATHS", R.id.avg_baths );
    }

    /**
     * Fills one comps_list_item row per comparable sale, pairing each view with a bold label.
     */
    private inner class Binder : RecycleAdapter.ViewBinder {
        /**
         * The pattern receives a 1-based number, so position 0 shows as "- Comp #: 1".
         */
        private val compNum = "- Comp #: %1\$s"
        /**
         * This single bold span instance is reused for every label this binder sets.
         */
        private val bold = StyleSpan(Typeface.BOLD)

        /**
         * The bold span covers only the label, and EXCLUSIVE_EXCLUSIVE keeps the appended value
         * plain. For example, "- Unit:  " is bold and "4B" is not. A null item shows the label
         * alone.
         */
        private fun setText(tv: TextView, label: String, item: String?) {
            val spannable = SpannableStringBuilder(label)
            spannable.setSpan(bold, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            if (item != null) {
                spannable.append(item)
            }
            tv.text = spannable
        }

        override fun onBindViewHolder(datum: RecycleAdapter.Datum, viewHolder: RecycleAdapter.ViewHolder, position: Int) {
            val compSales = datum.dataItems[0] as ComparableSale

            val it = viewHolder.views.iterator()
            // position is 0-based and shown 1-based, matching the marker numbering in
            // getMarkerResource.
            setText(it.next() as TextView, String.format(compNum, position + 1), null)
            addAddress(compSales, it.next() as TextView, position)
            setText(it.next() as TextView, "- Unit:  ", compSales.unit)
            setText(it.next() as TextView, "- Unit Type:  ", compSales.unitType)
            setText(it.next() as TextView, "- City:  ", compSales.city)
            setText(it.next() as TextView, "- Recording Date:  ", compSales.recordingDate)
            setText(it.next() as TextView, "- Sale Price:  ", compSales.salePrice)
            setText(it.next() as TextView, "- Price Per SQFT:  ", compSales.pricePerSqFt)
            setText(it.next() as TextView, "- Building Area:  ", compSales.buildingArea)
            setText(it.next() as TextView, "- Lot Size:  ", compSales.lotSize)
            setText(it.next() as TextView, "- Bedrooms:  ", compSales.bedrooms)
            setText(it.next() as TextView, "- Baths:  ", compSales.baths)
        }

        /**
         * The label is bold, and the appended address text becomes a clickable span.
         */
        private fun addAddress(compSales: ComparableSale, tv: TextView, position: Int) {

            val spannable = SpannableStringBuilder()
            spannable.append("- Address:  ")

            val start = spannable.length
            spannable.setSpan(bold, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannable.append(compSales.address)
            val end = spannable.length

            // Tapping the address opens the comp's own property report
            spannable.setSpan( object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showProperty(compSales)
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            tv.text = spannable
            // Without LinkMovementMethod, the TextView would not deliver taps to the
            // ClickableSpan.
            tv.setMovementMethod( LinkMovementMethod.getInstance() )
        }
    }

    /**
     * Builds an Address from the comp and queries the web service with the ZIP address type.
     */
    internal fun showProperty( sale : ComparableSale ) {

        getMainActivity { activity ->
            activity.track("property_report", "comp_sales_profile_view");

            val locale = RepConstants.LOCALE;

            val address = Address( locale );

            val unit = sale.unit;
            if ( unit != null && unit.length > 0 ) {
                var unitStr = sale.unitType;
                // With unitType "Apt" and unit "4", the line becomes "12 Main St Apt 4". Without a
                // unit type, unitStr is " 4", giving "12 Main St  4" with two spaces.
                unitStr = (if (unitStr != null && unitStr.length > 0) "$unitStr " else " ") + unit;
                address.setAddressLine(0, sale.address + " " + unitStr);
            } else
                address.setAddressLine(0, sale.address);

            address.locality = sale.city;
            address.adminArea = sale.state;
            address.postalCode = sale.zip;

            PropertyQueryManager( activity ).queryWebService(address, PropertyInfoService.EAddressType.ZIP);
        }
    };

    /**
     * Returns false at the first null element. An empty collection returns true.
     */
    private fun isFull( c : Collection<*> ) : Boolean {
        for ( obj in c ) {
            if ( obj == null ) return false;
        }
        return true;
    }

    /**
     * Holds the fragment through a WeakReference so the task does not keep it alive;
     * doInBackground returns null once the fragment or its activity is gone.
     */
    private class MapTask(frag: BasicPropertyReportCompsFragment) : AsyncTask<ComparableSale, Void, List<Address?>?>() {
        private val fragRef = WeakReference( frag );
        private var subjectAddress : Address? = null;

        override fun doInBackground( vararg compSales: ComparableSale): List<Address?>? {
            val frag = fragRef.get() ?: return null;
            val activity = frag.activity ?: return null;

            // The geocoder callbacks share these holders. error limits reporting to the first comp
            // failure, and isFirstAddress lets only the first successful result move the camera.
            val error = MutableBoolean( false );
            val isFirstAddress = MutableBoolean( true );
            val context : Context = activity;
            val geocoder = GeocoderDelegate( context );

            // Replaces the fragment's list with one null per comp, so 3 comps give [null, null,
            // null], and each callback fills its own slot.
            frag.addressList = ArrayList(Collections.nCopies<Address?>(compSales.size,null))
            // One count per comp plus one for the subject; with 3 comps the latch starts at 4, and
            // await below blocks until all 4 are counted down.
            val aLatch = CountDownLatch(compSales.size + 1);

            for ( i in compSales.indices ) {

                // The geocoded coordinates are copied onto this comp's own Address, which is
                // stored at index i so list order matches comp numbering.
                val address = compSales[i].getAddress()

                geocoder.getFromAddress(address, context,
                    KUtils.callback { result: Address ->

                        val latitude = result.latitude;
                        val longitude = result.longitude;

                        if ( isFirstAddress.booleanValue() ) {
                            isFirstAddress.setValue(false);
                            val latLng = LatLng(latitude,longitude)
                            // The camera is animated to zoom 16 on the first result, and this must
                            // run on the UI thread.
                            activity.runOnUiThread( Runnable {
                                frag.mapView!!.getMapAsync { googleMap ->
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f))
                                }
                            } );
                        }

                        address.latitude = latitude;
                        address.longitude = longitude;
                        frag.addressList.set(i, address)
                        aLatch.countDown()
                    }, KUtils.callback { throwable: Throwable? ->
                        if ( !error.booleanValue() ) {
                            // Log this issue only once
                            frag.logger.severe("Error geocoding address", throwable );
                            // Only the first comp failure is logged and reported to the user, but
                            // every failure still counts down. The slot stays null, so
                            // openMapDialog will not open.
                            DialogUtils.getInstance(activity).reportSystemError( activity );
                            error.setValue(true)
                        }
                        aLatch.countDown()
                    });
            }

            val property = frag.property;
            val subjectAddress = property!!.address
            // The subject is geocoded only when it has neither latitude nor longitude. The result
            // is kept for the subject marker and also written back to the property as strings.
            if( !subjectAddress.hasLatitude() && !subjectAddress.hasLongitude() ) {
                geocoder.getFromAddress( subjectAddress, context,
                    KUtils.callback {
                        address: Address -> this@MapTask.subjectAddress = address;
                        property.latitude = this@MapTask.subjectAddress!!.latitude.toString();
                        property.longitude = this@MapTask.subjectAddress!!.longitude.toString();
                        aLatch.countDown();
                    }, KUtils.callback { throwable: Throwable? ->
                        frag.logger.severe( "Error geocoding address", throwable );
                        // A subject failure sets the error flag without showing a dialog, and
                        // subjectAddress stays null.
                        error.setValue(true);
                        aLatch.countDown();
                    }
                )
            } else {
                this@MapTask.subjectAddress = subjectAddress
                aLatch.countDown();
            }

            frag.logger.debug( "Waiting for list to be populated.  Need " + compSales.size + " addresses." )

            try {
                // An interruption is ignored, and the list is returned as it stands, possibly
                // still containing nulls.
                aLatch.await()
            } catch (e: InterruptedException) {
            }

            frag.logger.debug( "All done! Address list has " + frag.addressList.size + " entries and error = " + error.value )

            // Returns the same list object the fragment holds, not a copy.
            return frag.addressList
        }

        override fun onPostExecute(addressesList: List<Address?>?) {
            // A null result means the fragment or activity was gone during geocoding, so nothing
            // is drawn.
            if ( addressesList == null ) return;

            val frag = fragRef.get() ?: return;
            val mapView = frag.mapView!!

            mapView.getMapAsync {googleMap ->

                val b = LatLngBounds.Builder();

                // j advances for null entries too, so each marker keeps its comp's number. If comp
                // 1 of three failed, markers 01 and 03 are drawn.
                var j = 0;
                for ( address in addressesList ) {
                    if ( address == null ) {
                        // This comp appears to have dubious address info
                        RemoteLogger.Instance.getLogger( frag.activity!!)
                            .warning("Null address found in comps map address list");
                        ++j;
                        continue;
                    }

                    addAddress( b, j++, address, googleMap, frag );
                }

                // Add the subject property address
                if ( this@MapTask.subjectAddress !== null )
                    // Index -1 makes addMarker keep the default icon for the subject.
                    addAddress( b, -1, this@MapTask.subjectAddress!!, googleMap, frag )

                // Fit the camera to all markers; with no address at all there are no bounds
                if ( addressesList.any { it != null } || this@MapTask.subjectAddress !== null ) {
                    val bounds = b.build();

                    // Padding in pixels between the outermost markers and the map edge.
                    val padding = 50;

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds( bounds, padding) );
                }

                // Hide progress bar
                val progressBar = frag.rootView.findViewById<View>(R.id.map_progress);
                // The progress bar is hidden whether or not any markers were drawn.
                progressBar.visibility = View.GONE;
            }
        }

        /**
         * Converts the address into a Location for addMarker and adds its point to the bounds used
         * for the camera fit.
         */
        private fun addAddress( b : LatLngBounds.Builder, i : Int, address : Address, googleMap : GoogleMap, frag: BasicPropertyReportCompsFragment ) {
            val location = Location("");
            location.latitude = (address.latitude);
            location.longitude = (address.longitude);

            frag.addMarker(location, AddressUtils.getInstance().formatAddress(address),i, googleMap);
            b.include(LatLng(address.latitude, address.longitude));
        }
    }

    override fun onPause() {
        // Closes any open tooltip before pausing the map.
        if ( tooltip != null ) tooltip!!.close();
        mapView!!.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView!!.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView!!.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        mapView!!.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroyView() {
        // A safe call is used here, unlike the other forwarding methods.
        mapView?.onDestroy()
        super.onDestroyView()
    }

    companion object {

        /**
         * Maps a 0-based comp index to a drawable named "marker_" plus a two-digit 1-based number.
         * Index 0 gives "marker_01", 9 gives "marker_10", and 14 gives "marker_15". Indexes above
         * 14 return 0 after logging, and getIdentifier also returns 0 when no such drawable
         * exists.
         */
        fun getMarkerResource(index: Int, context: Context): Int {

            if ( index > 14 ) {
                Log.e( "PropertyForce", "Don't have a marker available for " + index + " comps" );
                return 0; // no marker drawable for this index
            }
            val indexStr = if ( index + 1 < 10 ) "0" + ( index + 1 ) else "" + ( index + 1 );
            val resourcesPrefix = "marker_" + indexStr;
            return context.resources.getIdentifier(resourcesPrefix, "drawable", context.packageName);
        }
    }
}
