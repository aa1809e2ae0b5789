/*
 * Holds fixed int identifiers grouped by kind into nested classes (drawables, a single integer,
 * layouts, strings and views), so code refers to each by its qualified name, such as
 * AppResources.StringIds.cancel. Beyond these constants the class has no methods or state.
 */
package com.ixlalor.resources;

/**
 * Application resource IDs.
 */
@SuppressWarnings("javadoc")
public final class AppResources
{
	// Drawable IDs class
	public static final class DrawableIds
	{
		/**
		 * As static final ints these are compile-time constants copied into every class that uses
		 * them, so a changed value takes effect there only after recompiling. Names here are in
		 * alphabetical order and the values rise with them, with gaps between some neighbours.
		 */
		public static final int android_pageshare_annotation_pdf = 2130837504;
		public static final int android_pageshare_annotationbtn_b = 2130837505;
		public static final int android_pageshare_voicebtn_pause = 2130837533;
		public static final int android_pageshare_voicebtn_play = 2130837534;
		public static final int background_night = 2130837536;
		public static final int busy = 2130837537;
		public static final int button = 2130837538;
		public static final int caspdf_po_seekbar = 2130837539;
		public static final int caspdf_shape_round = 2130837540;
		public static final int darkdenim3 = 2130837541;
		public static final int escape_r = 2130837542;
		public static final int escape_r32 = 2130837543;
		public static final int folder_small = 2130837544;
		public static final int full_page = 2130837545;
		public static final int ic_appwidget_music_pause = 2130837546;
		public static final int ic_appwidget_music_play = 2130837547;
		public static final int ic_arrow_left = 2130837548;
		public static final int ic_arrow_right = 2130837549;
		public static final int ic_arrow_up = 2130837550;
		public static final int ic_cancel = 2130837551;
		public static final int ic_clipboard = 2130837552;
		public static final int ic_delete = 2130837553;
		public static final int ic_dir = 2130837554;
		public static final int ic_doc = 2130837555;
		public static final int ic_link = 2130837557;
		public static final int ic_list = 2130837558;
		public static final int ic_magnifying_glass = 2130837559;
		public static final int ic_reflow = 2130837560;
		public static final int ic_select = 2130837561;
		public static final int ic_strike = 2130837562;
		public static final int ic_updir = 2130837563;
		/**
		 * ViewIds also declares icon, with a different value; the enclosing class decides which
		 * one is meant.
		 */
		public static final int icon = 2130837564;
		/**
		 * StringIds also declares keyboard, so static-importing the members of both classes makes
		 * a plain keyboard ambiguous.
		 */
		public static final int keyboard = 2130837565;
		public static final int page_num = 2130837567;
		public static final int pdfdelta64 = 2130837568;
		/**
		 * search has a separate counterpart in StringIds.
		 */
		public static final int search = 2130837569;
		public static final int seek_progress = 2130837570;
		public static final int seek_thumb = 2130837571;
		public static final int select32w = 2130837572;
		public static final int television32bw = 2130837573;
		public static final int tiled_background = 2130837574;
	}
	
	
	// Integer IDs class
	public static final class IntegerIds
	{
		/**
		 * The only member of IntegerIds; ViewIds.info is a separate constant with another value.
		 */
		public static final int info = 2131034112;
	}
	
	
	// Layout IDs class
	public static final class LayoutIds
	{
		/**
		 * Each nested class keeps its values in a numeric range that no other nested class uses,
		 * so a value alone shows which group it belongs to.
		 */
		public static final int buttons = 2130903048;
		public static final int file_item = 2130903049;
		public static final int filestatus = 2130903050;
		public static final int main = 2130903051;
		public static final int outline_entry = 2130903053;
		public static final int picker_entry = 2130903054;
		public static final int scroll_hint = 2130903055;
		public static final int textentry = 2130903056;
	}
	
	
	// String IDs class
	public static final class StringIds
	{
		/**
		 * Strings are listed by name, not by value, so neighbouring lines do not hold consecutive
		 * numbers.
		 */
		public static final int app_name = 2131165184;
		/**
		 * ViewIds declares a cancel of its own, with a different value.
		 */
		public static final int cancel = 2131165190;
		public static final int content_failure = 2131165189;
		public static final int copy = 2131165203;
		public static final int device_lost = 2131165209;
		public static final int display = 2131165205;
		public static final int enter_password = 2131165196;
		public static final int eula_accept = 2131165214;
		public static final int eula_refuse = 2131165215;
		public static final int eula_title = 2131165213;
		public static final int expire_msg = 2131165216;
		public static final int keyboard = 2131165212;
		public static final int link_control = 2131165199;
		public static final int local_device = 2131165210;
		public static final int need_vbunny = 2131165211;
		public static final int no_further_occurences_found = 2131165200;
		public static final int no_media_hint = 2131165187;
		public static final int no_media_warning = 2131165186;
		public static final int no_network = 2131165208;
		public static final int open_failed = 2131165188;
		public static final int outline_title = 2131165195;
		public static final int picker_title = 2131165194;
		public static final int prompt = 2131165217;
		public static final int purchase_error = 2131165219;
		public static final int purchase_succ = 2131165220;
		public static final int remote_http_500 = 2131165207;
		public static final int remote_no_response = 2131165206;
		public static final int search = 2131165202;
		public static final int search_backwards = 2131165191;
		public static final int search_document = 2131165193;
		public static final int search_forwards = 2131165192;
		public static final int searching_ = 2131165198;
		public static final int select = 2131165201;
		public static final int strike_out = 2131165204;
		public static final int text_not_found = 2131165197;
		public static final int version = 2131165185;
		public static final int wait_msg = 2131165218;
	}
	
	
	// View IDs class
	public static final class ViewIds
	{
		/**
		 * No two constants within any one nested class share a value, this one included.
		 */
		public static final int android_pageshare_filechoose_root = 2131427375;
		/**
		 * Distinct from StringIds.cancel.
		 */
		public static final int cancel = 2131427365;
		public static final int deleteButton = 2131427361;
		public static final int icon = 2131427381;
		public static final int img_icon = 2131427373;
		/**
		 * Distinct from IntegerIds.info.
		 */
		public static final int info = 2131427372;
		public static final int lowerButtons = 2131427369;
		public static final int name = 2131427382;
		public static final int page = 2131427380;
		public static final int pageNumber = 2131427371;
		public static final int pageSlider = 2131427370;
		public static final int preview_image = 2131427341;
		public static final int preview_pane = 2131427339;
		public static final int preview_video = 2131427340;
		public static final int searchBack = 2131427367;
		public static final int searchButton = 2131427360;
		public static final int searchForward = 2131427368;
		public static final int searchText = 2131427366;
		public static final int showAnnotationButton = 2131427363;
		public static final int switcher = 2131427357;
		public static final int throwButton = 2131427359;
		public static final int title = 2131427379;
		public static final int topBar = 2131427358;
		public static final int topBar2 = 2131427364;
		public static final int txt_title = 2131427374;
		public static final int voiceButton = 2131427362;
	}
}
