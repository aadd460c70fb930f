/*
 * Loads one component's metadata in the background, then embeds the matching page, report or form
 * fragment as a child, or shows a no-access message instead. onCreateView picks the component and
 * hands this fragment to a ZCAsyncTask, which calls back into doInBackground and then
 * onPostExecute. The background step fills either componentDetails or zcSections, depending on
 * isV2API. The result step reads that same field, resolves the component and chooses a fragment by
 * type. Inline instances also re-size their view after a configuration change alters the width.
 */
package com.zoho.creator.ui.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;

import java.util.ArrayList;
import java.util.List;

public class SectionFetchFragment extends InlineFragment implements ZCTaskInvoker {

		private View fragmentView;
		private int progressBarId;
		private int reloadPageId;
		/**
		 * Kept as a field so onDestroy can cancel it.
		 */
		private ZCAsyncTask zcAsyncTask;
		private Activity mActivity;
		private ZCCustomTextView errorTextView;
		private ZCComponent zcComponent;
		/**
		 * Only one of zcSections and componentDetails is filled per run, chosen by isV2API, and
		 * onPostExecute must branch on the same check to read the right one.
		 */
		private List<ZCSection> zcSections;
		/**
		 * Captured in onCreateView and read by adjustHeightOfFragmentView to size inline views
		 * from the screen.
		 */
		private Display display;
		private List<ZCComponent> componentDetails;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mActivity = getActivity();
			fragmentView = inflater.inflate(R.layout.section_fetch_layout,container, false);
			// When the app has to restart from splash, the bare layout is returned, no task is
			// started and the other fields stay null.
			if(ZCBaseUtil.startAppFromSplashIfAppKilled(mActivity)) {
				return fragmentView;
			}
			errorTextView = fragmentView.findViewById(R.id.error_textview);
			setProgressBarId(R.id.relativelayout_progressbar);
			setReloadPageId(R.id.networkerrorlayout);
			display  = mActivity.getWindowManager().getDefaultDisplay();
			// Inline views use the supplied dummy component and show an inline loader. Full-screen
			// views take the current global component and stop the keyboard from resizing the
			// window.
			if (isInlineView) {
				zcComponent = dummyZCComponent;
				fragmentView.findViewById(R.id.dummyViewForMatchParent).setVisibility(View.VISIBLE);
				showInlineLoading(fragmentView);
			} else {
				zcComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
				mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			}

			zcAsyncTask = new ZCAsyncTask(this);
			zcAsyncTask.execute();
			return fragmentView;
		}

		@Override
		public void doInBackground() throws ZCException , CloneNotSupportedException {
			// The V2 path asks for details of a one-element list of link names, so the result
			// holds at most the one component wanted, or nothing.
			if(ZOHOCreator.INSTANCE.isV2API()) {
				List<String> compList = new ArrayList<String>();
				compList.add(zcComponent.getComponentLinkName());
				componentDetails = ZOHOCreator.INSTANCE.getComponentDetails(zcComponent.getAppOwner(), zcComponent.getAppLinkName(), compList);
			} else {
				// The older path fetches the app's whole section list, passing the app link name
				// for both name arguments.
				zcSections = ZOHOCreator.getSectionList(new ZCApplication(zcComponent.getAppOwner(), zcComponent.getAppLinkName(), zcComponent.getAppLinkName(), true, null), false);
			}
		}
		
		@Override
		public void onPostExecute() {
			// The progress bar is hidden first, whatever the outcome.
			fragmentView.findViewById(getProgressBarId()).setVisibility(View.GONE);
			ZCComponent zcComp = null;
			if(ZOHOCreator.INSTANCE.isV2API()) {
				// A null or empty result leaves zcComp null.
				if(componentDetails != null && componentDetails.size() > 0) {
					zcComp = componentDetails.get(0);
				}
			} else {
				zcComp = ZCBaseUtil.getComponentFromSections(zcSections, zcComponent.getAppOwner(), zcComponent.getAppLinkName(), zcComponent.getComponentLinkName(), false);
			}
			// The fetched component and the original are both passed here before the type checks
			// below, which read only zcComponent.
			ZCBaseUtil.setComponentProperties(zcComp, zcComponent);
			Fragment fragment = null;
			// Checked in order: page, then report, then form. The first match wins.
			if(ZCComponent.Companion.isPageComponent(zcComponent)){
				fragment = ZCPageUtil.getFragmentForEmbedPage(zcComponent, zcHtmlTag, fragmentHeightTofill, isFromZML,getPrintHelper(), getParentPageFragment());
			} else if(ZCBaseUtil.isReportComponent(zcComponent)) {
				PageBaseFragment pageFragment = null;
				// The report helper needs a PageBaseFragment, so a parent of any other type is
				// passed as null.
				if(getParentPageFragment() instanceof PageBaseFragment) {
					pageFragment = (PageBaseFragment)getParentPageFragment();
				}
				fragment = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class).getFragmentForEmbedView(zcComponent, zcHtmlTag, fragmentHeightTofill, pageFragment, isFromZML,getPrintHelper(), null);
			} else if(zcComponent != null && zcComponent.getType() == ZCComponentType.FORM ) {
				fragment = ZCBaseDelegate.getHelper(FormModuleUIHelper.class).getFormFragmentToEmbedZCForm(zcComponent, zcHtmlTag, null, getParentPageFragment(), isFromZML);
			}

			// instanceof is false for null, so an unmatched type falls to the error message.
			// commitAllowingStateLoss lets the replace go through even if state was saved while
			// the task ran.
			if (fragment instanceof InlineFragment) {
				((InlineFragment)fragment).setShowLoader(showLoader);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_place, fragment);
				transaction.commitAllowingStateLoss();
			} else {
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(getInlineErrorMessage(zcComponent.getComponentName()));
			}
		}

		/**
		 * A null title becomes empty, so the message reads "<not allowed text> . <contact owner
		 * text>" rather than containing "null".
		 */
		private String getInlineErrorMessage(String componentTitle) {
			if (componentTitle == null) {
				componentTitle = "";
			}
			return getResources().getString(R.string.permissions_message_youarenotallowedtoaccess) + " " + componentTitle + ". "
				+ getResources().getString(R.string.permissions_message_contactappowner);
		}

		@Override
		public void reloadComponent() {
		
		}

		public void setProgressBarId(int progressBarId) {
			this.progressBarId = progressBarId;
		}

		public int getProgressBarId() {
			return this.progressBarId;
		}
		
		public void setReloadPageId(int reloadPageId) {
			this.reloadPageId = reloadPageId;
		}

		public int getReloadPageId() {
			return this.reloadPageId;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the pending background task when the fragment is destroyed.
			if (zcAsyncTask != null) {
				zcAsyncTask.cancelAsyncTask();
			}
		}
		
		@Override
		public View getFragmentView() {
			return this.fragmentView;
		}

		@Override
		public void setShowCrouton(boolean showCrouton) {

		}

		@Override
		public boolean getShowCrouton() {
			return false;
		}
		
		@Override
		public void onConfigurationChanged(final Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (isInlineView) {
				// Width before the new layout, used to detect when the re-layout has actually
				// happened.
				final int oldWidth = fragmentView.getWidth();

				// Re-adjust the height once the view has been laid out with its new width
				fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Layout passes that keep the old width are ignored. On the first pass
						// with a new width, the listener removes itself so the height is adjusted
						// once.
						if (fragmentView.getMeasuredWidth() != oldWidth) {
							fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							adjustHeightOfFragmentView();
						}
					}
				});
			}
		}
		
		private void adjustHeightOfFragmentView() {
			ViewGroup inlineCompView = (ViewGroup) fragmentView.getParent();
			// Nothing to size against when the view is detached.
			if(inlineCompView == null) {
				return;
			}
			// With a wrap-content parent and no height to fill, the height comes from the display:
			// portrait 2000 px gives 1200 (60%), while landscape uses the full display width. A
			// positive fragmentHeightTofill is used as is.
			if(inlineCompView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				if (fragmentHeightTofill <= 0) {
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fragmentView.getLayoutParams();
					double deviceHeight = 0;
					if (isInLandScape()) {
						deviceHeight = display.getWidth();
					} else {
						deviceHeight = display.getHeight() * 0.6;
					}
					layoutParams.height = (int) deviceHeight;
				} else {
					ViewGroup.MarginLayoutParams inlineLayoutParams = (ViewGroup.MarginLayoutParams) fragmentView.getLayoutParams();
					inlineLayoutParams.height = fragmentHeightTofill;
				}
			} else {
				// A parent with a fixed or match height passes that same height value to the
				// fragment view.
				ViewGroup.MarginLayoutParams inlineLayoutParams = (ViewGroup.MarginLayoutParams) fragmentView.getLayoutParams();
				inlineLayoutParams.height = inlineCompView.getLayoutParams().height;
			}
		}
		
		private boolean isInLandScape() {
			Configuration cnf = getResources().getConfiguration();
			return cnf.orientation == Configuration.ORIENTATION_LANDSCAPE;
		}
}
