package hk.norlelor.look_core.utils;

import hk.norlelor.look_core.data.CONTENT_MODE;
import hk.norlelor.look_core.data.CONTENT_ROLE;
import hk.norlelor.look_core.data.CONTENT_TYPE;
import hk.norlelor.look_core.data.ContentData;
import hk.norlelor.look_core.data.ContentTuple;
import hk.norlelor.look_core.data.LabelData;
import hk.norlelor.look_core.data.LayerData;
import hk.norlelor.look_core.data.LayoutData;
import hk.norlelor.look_core.data.MACInfo;
import hk.norlelor.look_core.data.PLUGIN_TYPE;
import hk.norlelor.look_core.data.SettingsData;
import hk.norlelor.look_core.ui.widgets.WidgetCollection;
import hk.norlelor.look_core.ui.widgets.button.ButtonData;
import hk.norlelor.look_core.ui.widgets.clock.ClockData;
import hk.norlelor.look_core.ui.widgets.closebutton.CloseButtonData;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;
import hk.norlelor.look_core.ui.widgets.common.WidgetData;
import hk.norlelor.look_core.ui.widgets.logo.LogoData;
import hk.norlelor.look_core.ui.widgets.text.TextData;
import hk.norlelor.look_core.ui.widgets.ticker.TickerData;
import hk.norlelor.look_core.ui.widgets.weather.WeatherData;

import java.util.ArrayList;
import java.util.List;

import look.Content;
import look.ContentInfo;
import look.Cycle;
import look.Layer;
import look.Layout;
import look.Look;
import look.MACAddressInfo;
import look.NetworkInterfacesInfo;
import look.WidgetButton;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Responsible for converting Go objects into cleaner objects.
 *
 */
public class GOUtils {

	/**
	 * Background forced onto every main layer in convertLayer, whatever colour the layer carries.
	 */
	private static final String DEFAULT_LAYER_BG_COLOR = "#000000";
	/**
	 * Transparency forced onto every main layer, paired with DEFAULT_LAYER_BG_COLOR.
	 */
	private static final int DEFAULT_LAYER_BG_TR = 0;

	/**
	 * Converts go ContentInfo to ContentTuple
	 * @param contentInfo Go ContentInfo
	 * @param role
	 * @return Converted content tuple
	 */
	public static ContentTuple convertGoContentInfo(ContentInfo contentInfo, CONTENT_ROLE role) {
		ContentTuple tuple = new ContentTuple();
		ContentData data = new ContentData();

		if (contentInfo != null) {
			Content content = contentInfo.getContent();
			if (content != null) {
				data.mId = content.getContentID();
				data.mType = getType(content);
				data.mPath = content.getURI();
				data.mDuration = content.getDuration();
				data.mPosition = contentInfo.getSkip();
				data.mRole = role;
				// The data keeps a fallback cycle id, but the widget lookup below gets null when
				// no cycle id exists, so no cycle widgets are loaded for it.
				data.mCycleId = getCycleID(contentInfo, "default_cycle_id");

				data.mConfig = content.getConfig();
				data.mPluginType = PLUGIN_TYPE.get(content.getSocialPluginType());
				data.mStartTS = System.currentTimeMillis();
				tuple.mData = data;

				// Store the widgets
				tuple.mWidgetCollection = getCycleWidgetCollection(content, getCycleID(contentInfo));
			}
		}

		// When contentInfo or its content is null, the tuple comes back without data or widgets
		// assigned.
		return tuple;
	}

	/**
	 * Converts go Content to ContentTuple
	 * @param wb WidgetButton
	 * @param cycle Corresponding cycle
	 * @param role
	 * @return Converted content tuple
	 */
	public static ContentTuple convertGoWidgetButtonContent(final WidgetButton wb, final Cycle cycle, CONTENT_ROLE role) {

		ContentTuple ct = new ContentTuple();
		ct.mData = new ContentData();

		if (wb != null && wb.getContent() != null) {
			// Replaces the placeholder tuple, so the empty ContentData above is only returned when
			// wb or its content is null.
			ct = convertGoContent(wb.getContent(), cycle, role);
			// Only video and audio keep their own duration, other types use the idle timeout
			ContentData data = ct.mData;
			if (!(CONTENT_TYPE.VIDEO.equals(data.mType) || CONTENT_TYPE.AUDIO.equals(data.mType))) {
				data.mDuration = wb.getIdleTimeout();
			}
		}

		return ct;
	}

	/**
	 * Converts go Content to ContentTuple
	 * @param content Go Content
	 * @param role
	 * @return Converted content tuple
	 */
	public static ContentTuple convertGoContent(Content content, Cycle cycle, CONTENT_ROLE role) {
		ContentTuple tuple = new ContentTuple();
		ContentData data = new ContentData();

		if (content != null) {
			data.mId = content.getContentID();
			data.mType = getType(content);
			data.mPath = content.getURI();
			data.mDuration = content.getDuration();
			data.mRole = role;
			data.mCycleId = getCycleID(cycle, "default_cycle_id");

			data.mConfig = content.getConfig();
			data.mPluginType = PLUGIN_TYPE.get(content.getSocialPluginType());
			data.mStartTS = System.currentTimeMillis();

			// Only CONTENT and HOME roles show cycle widgets (plus content widgets); every other
			// role gets content widgets alone.
			if (CONTENT_ROLE.CONTENT.equals(role) || CONTENT_ROLE.HOME.equals(role)) {
				tuple.mWidgetCollection = getCycleWidgetCollection(content, getCycleID(cycle));
			} else {
				tuple.mWidgetCollection = getContentWidgetCollection(content);
			}

			tuple.mData = data;
		}

		return tuple;
	}

	/**
	 * Returns default screen data
	 * @param homeDefaultScreen
	 * @param cycle
	 * @return Tuple
	 */
	public static ContentTuple getDefaultScreen(Content homeDefaultScreen, Cycle cycle) {

		// A missing home screen yields a placeholder IMAGE tuple with no path, keeping only the
		// cycle widgets.
		ContentTuple tuple = null;

		if (homeDefaultScreen != null) {
			tuple = GOUtils.convertGoContent(homeDefaultScreen, cycle, CONTENT_ROLE.HOME);
		} else {

			// Instantiate dummy content tuple
			tuple = new ContentTuple();
			ContentData data = new ContentData();
			data.mType = CONTENT_TYPE.IMAGE;
			data.mRole = CONTENT_ROLE.HOME;
			data.mCycleId = getCycleID(cycle, "default_cycle_id");
			tuple.mData = data;
			tuple.mWidgetCollection = getCycleWidgetCollection(null, getCycleID(cycle));
		}

		return tuple;
	}

	/**
	 * Returns the content widgets that should be displayed
	 * @return
	 */
	private static WidgetCollection getContentWidgetCollection(Content content) {

		WidgetCollection wc = new WidgetCollection();

		if (content != null && !Look.shouldDisableContentWidgets()) {
			wc.addWidgets(WidgetUtils.getWidgetCollection("owner_content", content.getContentID()));
		}

		return wc;
	}

	/**
	 * Returns the cycle widgets that should be displayed
	 * @return
	 */
	private static WidgetCollection getCycleWidgetCollection(Content content, String cycleId) {

		WidgetCollection wc = new WidgetCollection();

		// A null cycle id, from a missing cycle or an empty id, skips cycle widgets entirely.
		if (cycleId != null && !Look.shouldDisableCycleWidgets()) {
			wc.addWidgets(WidgetUtils.getWidgetCollection("owner_cycle", cycleId));
		}

		// Combine with content widget collection
		if (content != null && !Look.shouldDisableContentWidgets()) {
			wc.addWidgets(getContentWidgetCollection(content));
		}

		return wc;
	}

	/**
	 * Returns the layer widgets that should be displayed
	 * @return
	 */
	private static WidgetCollection getLayerWidgetCollection(Layer layer) {

		WidgetCollection wc = new WidgetCollection();

		if (layer != null && layer.getHasWidgets()) {
			wc.addWidgets(WidgetUtils.getWidgetCollection("owner_layer", layer.getLayerID()));
		}

		return wc;
	}

	/**
	 * Returns the layout widgets that should be displayed
	 * @return
	 */
	private static WidgetCollection getLayoutWidgetCollection(Layout layout, SettingsData settingsData) {

		WidgetCollection wc = new WidgetCollection();

		if (layout != null) {
			// settingsData must be non-null whenever a layout is given.
			String orientationStr = settingsData.getOrientationString();
			wc.addWidgets(WidgetUtils.getWidgetCollection("owner_layout", layout.getLayoutID(), orientationStr));
		}

		return wc;
	}

	/**
	 * Returns standardized types different from the content type provided by the go modules
	 * @param content
	 * @return
	 */
	private static CONTENT_TYPE getType(Content content) {
		// Check special type of content
		if (content.getSocialPluginType() != null && !content.getSocialPluginType().equals("")) {
			// plugin
			return CONTENT_TYPE.PLUGIN;
		}

		return CONTENT_TYPE.get(content.getType());
	}

	/**
	 * Transforms Layout object to LayoutData.
	 * If there is an active cycle with a layout, the layout data is built from it.
	 * Otherwise a default layout with a single default layer is returned.
	 * @return the layout data
	 */
	public static LayoutData getLayout(Content activeContent, Cycle activeCycle, SettingsData settingsData) {

		LayoutData data = null;

		Layout l;
		if (activeCycle != null && (l = Look.getLayout(activeCycle)) != null) {

			// There is an active cycle, layout details are available
			data = new LayoutData();
			data.mId = l.getLayoutID();
			data.mTag = l.getLayerTag();
			data.mWidgetCollection = getLayoutWidgetCollection(l, settingsData);
			data.mLayers = getLayers("owner_layout", l.getLayoutID(), settingsData, getCycleID(activeCycle));

			// With no active content, every layer that carries a cycle id shows the logo instead.
			if (activeContent == null) {
				// By default the content type should be logo if there is no content set.
				for (LayerData ld : data.mLayers) {
					if (ld.mCycleId != null) {
						ld.mMode = CONTENT_MODE.LOGO;
					}
				}
			}
		}

		// Reached with no active cycle or no layout for it: a default layout with one default
		// layer, shown in the configured content mode only when content is active.
		if (data == null) {

			// No layout info
			LayerData ld = LayerData.Default.get();
			ld.mMode = (activeContent != null ? settingsData.mContentMode : CONTENT_MODE.LOGO);
			ld.mCycleId = getCycleID(activeCycle, "default_cycle_id");
			data = LayoutData.Default.get();
			data.mLayers.add(ld);
		}

		return data;
	}

	/**
	 * Returns the layer list for the given owner type and identifier.
	 * @param type Owner type
	 * @param ownerID Owner id
	 * @param settingsData 
	 * @return Layer list
	 */
	private static List<LayerData> getLayers(String type, String ownerID, SettingsData settingsData, String cycleId) {

		List<LayerData> result = new ArrayList<LayerData>();

		// Layers nest: convertLayer calls back here with "owner_layer", so the whole tree is built
		// recursively with the same cycle id.
		String layerList = Look.getLayers(type, ownerID, settingsData.getOrientationString());
		try {
			if (layerList != null) {
				JSONArray array = new JSONArray(layerList);
				// IDs that resolve to no layer are skipped; a null list yields an empty result.
				for (int i = 0; i < array.length(); i++) {
					String layerID = array.getString(i);
					if (layerID != null) {
						Layer l = Look.getLayer(layerID);
						if (l != null) {
							result.add(convertLayer(l, settingsData, cycleId));
						}
					}
				}
			}
		}
		catch (JSONException e) {
		}

		return result;
	}

	/**
	 * Converts Go Layer to LayerData
	 * @param l Go Layer
	 * @return
	 */
	private static LayerData convertLayer(Layer l, SettingsData settingsData, String cycleId) {

		LayerData ld = new LayerData();
		ld.mId = l.getLayerID();
		ld.mMode = CONTENT_MODE.get(l.getContentMode());
		ld.mUseWebCache = Look.shouldUseWebCache();
		ld.mMuteEnabled = l.getMuteEnebled();
		ld.mLeft = (float) l.getX();
		ld.mTop = (float) l.getY();
		ld.mWidth = (float) l.getWidth();
		ld.mHeight = (float) l.getHeight();
		// Main layers ignore their own background and use the fixed defaults.
		ld.mBgColor = (l.getIsMain() ? DEFAULT_LAYER_BG_COLOR : l.getBgColor());
		ld.mBgTransparency = (l.getIsMain() ? DEFAULT_LAYER_BG_TR : (int) l.getBgTransparency());
		ld.mWidgetCollection = getLayerWidgetCollection(l);
		ld.mLayers = getLayers("owner_layer", l.getLayerID(), settingsData, cycleId);

		// Overrides the per-layer mode set above; only main layers receive the cycle id, nested
		// children get it passed on but not set.
		if (l.getIsMain()) {
			// The main layer follows the active cycle and the global content mode.
			ld.mCycleId = cycleId;
			ld.mMode = CONTENT_MODE.get(Look.getContentMode());
		}

		Content c = Look.getLayerContent(l.getLayerID());
		if (c != null) {
			// Check content if it's valid
			if (Look.isContentValid(c.getContentID())) {

				ContentTuple t = new ContentTuple();
				ContentData data = new ContentData();
				data.mId = c.getContentID();
				data.mType = getType(c);
				data.mPath = c.getURI();
				data.mDuration = c.getDuration();
				data.mRole = CONTENT_ROLE.LAYER;

				data.mConfig = c.getConfig();
				data.mPluginType = PLUGIN_TYPE.get(c.getSocialPluginType());
				data.mStartTS = System.currentTimeMillis();
				t.mData = data;

				// When content widgets are disabled the tuple's widget collection is left
				// unassigned.
				if (!Look.shouldDisableContentWidgets()) {
					t.mWidgetCollection = getContentWidgetCollection(c);
				}

				ld.mContentData = t;
			}
		}

		// Runs after every field is set so the colour and transparency are normalised last.
		ld = validateLayer(ld);

		return ld;
	}

	private static LayerData validateLayer(LayerData ld) {

		// Falls back to "#ffffff" as the colour default.
		ld.mBgColor = WidgetUtils.color(ld.mBgColor, "#ffffff");
		ld.mBgTransparency = WidgetUtils.alpha(ld.mBgTransparency);

		return ld;
	}

	/**
	 * True only when the target is exactly "screen".
	 */
	public static boolean widgetTargetFullScreen(final WidgetButton wb) {
		String widgetTarget = Look.getWidgetTarget(wb);
		return widgetTarget.equals("screen");
	}

	private static String getCycleID(ContentInfo info) {
		return getCycleID(info, null);
	}

	private static String getCycleID(ContentInfo info, String defaultIfError) {
		return (info != null) ? getCycleID(info.getCycle(), defaultIfError) : defaultIfError;
	}

	private static String getCycleID(Cycle c) {
		return getCycleID(c, null);
	}

	/**
	 * Null or empty cycle ids both count as absent and yield defaultIfError.
	 */
	private static String getCycleID(Cycle c, String defaultIfError) {
		if (c != null) {
			String cid = c.getCycleID();
			if (!Utils.isEmpty(cid)) {
				return cid;
			}
		}

		return defaultIfError;
	}

	/**
	 * Each cast requires the concrete class to match the type tag, otherwise ClassCastException;
	 * types not listed return null.
	 */
	public static WidgetData copyWidgetData(WidgetData wd) {
		final BaseWidgetData bwd;
		switch (wd.getType()) {
			case LOGO:    bwd = (LogoData)        wd; break;
			case CLOCK:   bwd = (ClockData)       wd; break;
			case WEATHER: bwd = (WeatherData)     wd; break;
			case TEXT:    bwd = (TextData)        wd; break;
			case TICKER:  bwd = (TickerData)      wd; break;
			case BUTTON:  bwd = (ButtonData)      wd; break;
			// NONE is the tag used for close buttons.
			case NONE:    bwd = (CloseButtonData) wd; break;
			default:      bwd = null;
		}
		return bwd != null ? bwd.copy() : null;
	}

	public static LabelData convertGoLabelData(look.LabelData labelData) {
		LabelData result = new LabelData();
		// A null source yields a LabelData with its fields left unset.
		if (labelData != null) {
			result.mLogoPath = labelData.getURI();
			result.mColor = labelData.getColor();
		}
		return result;
	}

	public static NetworkInterfacesInfo convertNetworkInterfacesInfo(hk.norlelor.look_core.data.NetworkInterfacesInfo n) {
		NetworkInterfacesInfo networkInterfaceInfoObject = Look.getNetworkInterfaceInfoObject();
		networkInterfaceInfoObject.setLocalIPAddress(n.mLocalIP);
		// MAC entries are attached in list order, each via a fresh object from Look.
		for (MACInfo m: n.mMACAddresses) {
			MACAddressInfo macAddressInfoObject = Look.getMACAddressInfoObject();
			macAddressInfoObject.setType(m.mType);
			macAddressInfoObject.setAddress(m.mAddress);
			Look.addMACAddressInfo(networkInterfaceInfoObject, macAddressInfoObject);
		}
		return networkInterfaceInfoObject;
	}
}
