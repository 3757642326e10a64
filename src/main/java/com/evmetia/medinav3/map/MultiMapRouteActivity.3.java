package com.evmetia.medinav3.map;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteSegment;
import com.evmetia.sdk.map.model.RouteStep;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Route activity for a multi-map route. It turns the nearest route step and the distance to it
 * into the on-screen instruction panels, and into spoken prompts when speech is on.
 */
public class MultiMapRouteActivity
	extends BaseMapRouteActivity
	implements
	PositionListener,
	MixedMapFragment.MapReadyListener,
	NavigationEventListener,
	OutsideNavigationEventListener,
	MapInteractionEventListener,
	MapDebugDialog.DebugDialogListener
{
	// Private Members
	private              String                                    distanceUnit;
	private              Map<Integer, Floor>                       floorMapCache;
	private              LinearLayout landmarkDirectionPanelLinearLayout;
	private              Pair<String, Integer>                     previousVoicedInstruction;
	private              Boolean                                   routeSpeechEnabled;
	/**
	 * The three step indexes below use -1 for "none yet". The speech decisions compare them with
	 * the current step so that each instruction is spoken only once.
	 */
	private              int                                       appCurrentRouteStepIndex                  = -1;
	private              int                                       appLastSpokenNormalInstructionIndex       = -1;
	private              int                                       appLastSpokenShortInstructionIndex       = -1;
	private              boolean                                   appWaypointIsVisited                      = false;
	private              boolean                                   appWaypointShouldShowArrivalMessage       = false;
	private              Route vgRoute;
	private final        long        NORMAL_STEP_MIN_FEET;
	private              Set<Integer>                              previousVoicedInstructionSet;

	/**
	 * Shows exactly one of the four instruction panels. In step view (routeView 1) it speaks the
	 * full or short instruction. In segment view (routeView 2) it shows only the segment summary.
	 * Any other routeView value leaves every panel as it was.
	 */
	private void routeInsideUpdateInstructionPanel(Route curRoute, int currentInstructionIdx, int currentSegmentIdx, double distanceToCurrentInstruction)
	{
		View normalInstructionPanel = findViewById(R.id.layoutMapRouteInstructionNormal2);
		View closeInstructionPanel = findViewById(R.id.layoutMapRouteInstructionClose);
		View segmentInstructionPanel = findViewById(R.id.layoutMapRouteInstructionSegment);
		View outsideInstructionPanel = findViewById(R.id.layoutMapRouteInstructionOutside);
		FrameLayout minibannerFrameLayout = findViewById(R.id.minibannerFrameLayout);
		addInstructionDistanceLayoutListener(minibannerFrameLayout);

		if (routeView == 1)
		{
			// A distance equal to NORMAL_STEP_MIN_FEET counts as far, so the normal panel is shown
			// rather than the close one.
			boolean bFarInstruction = distanceToCurrentInstruction >= NORMAL_STEP_MIN_FEET;

			// currentInstructionIdx must be a valid index into the step list, or get() throws.
			RouteStep currentInstruction = curRoute.getStepList().get(currentInstructionIdx);
			boolean bFarSpeak;// Speak instruction text?
			// When this step's normal instruction has not been spoken yet, speak it. The exception
			// is when the previous step's short "then" prompt already announced a short-maneuver
			// step. Once it has been spoken, speak again only when the user is close and no short
			// prompt has been given for this step.
			if (this.appLastSpokenNormalInstructionIndex != this.appCurrentRouteStepIndex)
			{
				if (stepContainsShortInstructionManeuver(currentInstruction))
				{
					// If the short prompt for step N-1 was spoken, it already covered step N's
					// maneuver, so a far prompt for N would repeat it.
					bFarSpeak = (this.appLastSpokenShortInstructionIndex == -1)
						|| (this.appLastSpokenShortInstructionIndex != (this.appCurrentRouteStepIndex - 1));
				}
				else
					{ bFarSpeak = true; }
			}
			else
				{ bFarSpeak = (!bFarInstruction)
					&& (this.appLastSpokenShortInstructionIndex != this.appCurrentRouteStepIndex)
					&& !stepContainsShortInstructionManeuver(currentInstruction); }

			String thenString = getString(R.string.then);
			String shortInstructionToSpeak ;

			if (bFarInstruction)
			{
				String instructionToSpeak = currentInstruction.getInstruction();
				String slimClampedInstructions = currentInstruction.getInstructionsWithoutFeet();

				normalInstructionPanel.setVisibility(View.VISIBLE);
				closeInstructionPanel.setVisibility(View.INVISIBLE);
				outsideInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);

				TextView txtMapRouteInstructionText = findViewById(R.id.txtMapRouteInstructionText2);
				// Only the text before the first ':' is shown. A string made only of colons splits
				// to an empty array, and then the whole string is used.
				String[] componentArray = slimClampedInstructions.split(":");
				String shortInstruction = (componentArray.length > 0) ? componentArray[0] : slimClampedInstructions;
				txtMapRouteInstructionText.setText(String.format(Locale.getDefault(),"%s", shortInstruction));

				TextView instructionCountText = findViewById(R.id.txtMapRouteInstructionStepCount2);
				// The counter is 1-based and padded to two columns. Index 2 of 12 steps shows " 3
				// / 12".
				instructionCountText.setText(String.format(Locale.getDefault(), "%2d / %2d", currentInstructionIdx + 1, curRoute.getStepList().size()));

				// Set instruction type pre notification
				int routeInstructionResourceId = this.getResources().getIdentifier(
													"transit_instruction_go_straight",
													"drawable", App.get().getPackageName());
				ImageView instructionIconView = findViewById(R.id.imgMapRouteInstructionManeuver2);
				instructionIconView.setImageDrawable(getDrawable(routeInstructionResourceId));

				TextView distanceValueText = findViewById(R.id.txtMapRouteInstructionDistance2);
				if (this.distanceUnit.equals("feet"))
				{
					// The cast truncates, so 12.9 ft shows as "12 ft".
					distanceValueText.setText(String.format(Locale.getDefault(),"%d ft", (long)distanceToCurrentInstruction));
				}
				else
				{
					double distanceInMeters = MathHelper.feetToMeters(distanceToCurrentInstruction, 0.0);
					distanceValueText.setText(String.format(Locale.getDefault(),"%d m", (long)distanceInMeters));
				}

				// The mini banner appears only when another step follows. On the last step it is
				// removed from layout.
				if ((currentInstructionIdx + 1) < curRoute.getStepList().size())
				{
					minibannerFrameLayout.setVisibility(View.VISIBLE);
					MixedMapFragment mapFragment = getMapFragment();
					if (mapFragment != null)
					{
						ImageView nextInstructionIconView = findViewById(R.id.imgNextInstructionIcon);
						int instructionIconId = mapFragment.insideMapGetManeuverIcon(currentInstruction);
						Drawable instructionDrawable = getDrawable(instructionIconId);
						nextInstructionIconView.setImageDrawable(instructionDrawable);
					}
				}
				else
					{ minibannerFrameLayout.setVisibility(View.GONE); }

				if (this.routeSpeechEnabled && bFarSpeak && !TextUtils.isEmpty(instructionToSpeak))
				{
					// While the landmark direction panel is showing, the instruction is only
					// remembered with its step index, not spoken. The indexes are left unchanged,
					// so it is still eligible later.
					if (landmarkDirectionPanelLinearLayout.getVisibility() == View.VISIBLE)
					{
						this.previousVoicedInstruction = new Pair<>(currentInstruction.getInstruction(), this.appCurrentRouteStepIndex);
					}
					else
					{
						// A step index in previousVoicedInstructionSet is never voiced again by
						// this branch.
						if (!previousVoicedInstructionSet.contains(this.appCurrentRouteStepIndex))
						{
							Locale locale = getResources().getConfiguration().locale;
							String measuringUnits = this.distanceUnit;
							// Only English with meters swaps in the meters wording. Other
							// languages use the default instruction text.
							if (measuringUnits.equals("meters") && locale.getLanguage().equals("en"))
							{
									instructionToSpeak = currentInstruction.getInstructionMeters();
							}
							App.helper().speakInstructions(instructionToSpeak);
							this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
							// Resetting the short index after a full prompt lets the next short
							// prompt for this step go through.
							this.appLastSpokenShortInstructionIndex = -1;
						}
					}
				}
			}
			// Else not bFarInstruction
			else
			{
				RouteStep nextStep;
				// On the last step there is no next step, so the close panel describes the current
				// one.
				if (currentInstructionIdx == (curRoute.getStepList().size() - 1))
				{
					nextStep = curRoute.getStepList().get(currentInstructionIdx);
				}
				else
				{
					nextStep = curRoute.getStepList().get(currentInstructionIdx + 1);
					// The next step is previewed only when it has a short-instruction maneuver.
					// Otherwise the close panel stays on the current step.
					if (!stepContainsShortInstructionManeuver(nextStep))
					{
						nextStep = curRoute.getStepList().get(currentInstructionIdx);
					}
				}

				if( App.config().getBoolean("registration_waypoint_enabled", false))
				{
					if ((nextStep.getManeuver() == ManeuverTypeEnum.CHANGE_WAYPOINT)
						&& (this.getCurrentRouteLeg() != null)
						&& (!this.appWaypointIsVisited)
						&& this.appWaypointShouldShowArrivalMessage)
					{
						RouteLeg currentCampusRouteLeg = this.getCurrentRouteLeg();
						if (currentCampusRouteLeg != null)
						{
							currentCampusRouteLeg.getDestinationWaypoint();
						}
					}
				}
				// getShortInstructions receives the localized "then" string, so the close text can
				// chain the next maneuver.
				shortInstructionToSpeak = nextStep.getShortInstructions(thenString);
				normalInstructionPanel.setVisibility(View.INVISIBLE);
				closeInstructionPanel.setVisibility(View.VISIBLE);
				outsideInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);
				minibannerFrameLayout.setVisibility(View.GONE);

				MixedMapFragment mapFragment = getMapFragment();
				if (mapFragment != null)
				{
					ImageView nextInstructionIconView = findViewById(R.id.imgMapRouteInstructionCloseManeuver);
					int instructionIconId = mapFragment.insideMapGetManeuverIcon(nextStep);
					Drawable instructionDrawable = getDrawable(instructionIconId);
					nextInstructionIconView.setImageDrawable(instructionDrawable);
				}

				TextView mapRouteInstructionCloseBriefText = findViewById(R.id.txtMapRouteInstructionCloseBriefText);
				mapRouteInstructionCloseBriefText.setText(String.format(Locale.getDefault(),"%s", shortInstructionToSpeak));

				if (this.routeSpeechEnabled
					&& bFarSpeak
					&& !TextUtils.isEmpty(shortInstructionToSpeak))
				{
					if (this.landmarkDirectionPanelLinearLayout.getVisibility() != View.VISIBLE)
					{
						App.helper().speakInstructions(shortInstructionToSpeak);
						// Both indexes are set to this step, so neither the far branch nor the
						// close branch speaks it again while it remains current.
						this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
						this.appLastSpokenShortInstructionIndex = currentInstructionIdx;
					}
				}
			}
		}
		// Else segment view
		else if (routeView == 2)
		{
			// Segment view shows only the segment panel. Step-level speech is not triggered here.
			normalInstructionPanel.setVisibility(View.INVISIBLE);
			closeInstructionPanel.setVisibility(View.INVISIBLE);
			outsideInstructionPanel.setVisibility(View.INVISIBLE);
			segmentInstructionPanel.setVisibility(View.VISIBLE);
			minibannerFrameLayout.setVisibility(View.GONE);

			setMapRouteInstructionText(curRoute, currentSegmentIdx);
		}
	}

	/**
	 * Updates the instruction panel view
	 * @param curRoute - current route
	 * @param currentInstructionIdx - instruction index of current nearest step
	 * @param currentSegmentIdx - segment index of current nearest segment
	 * @param distanceToCurrentInstruction - distance to nearest step
	 */
	private void routeInsideUpdateInstructionPanel_NOTUSEDYET(Route curRoute, int currentInstructionIdx, int currentSegmentIdx, double distanceToCurrentInstruction)
	{
		View normalInstructionPanel = findViewById(R.id.layoutMapRouteInstructionNormal2);
		View closeInstructionPanel = findViewById(R.id.layoutMapRouteInstructionClose);
		View segmentInstructionPanel = findViewById(R.id.layoutMapRouteInstructionSegment);
		View outsideInstructionPanel = findViewById(R.id.layoutMapRouteInstructionOutside);
		FrameLayout minibannerFrameLayout = findViewById(R.id.minibannerFrameLayout);
		addInstructionDistanceLayoutListener(minibannerFrameLayout);

		MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

		String followTheRouteString = getString(R.string.follow_the_route);

		Floor mapFloor = null;
		boolean bCurrentStepIsOutside = true;

		// The outside flag is taken from the previous step's floor. For the first step, or when
		// its floor is not in floorMapCache, it stays true.
		if (currentInstructionIdx > 0)
		{
			RouteStep previousStep = curRoute.getStepList().get(currentInstructionIdx - 1);
			if (previousStep != null)
			{
				mapFloor = floorMapCache.get(previousStep.getLayerIndex());
				if (mapFloor != null)
				{
					// The flag is the negation of isOutside on the previous step's floor. It gates
					// speech further down.
					bCurrentStepIsOutside = !mapFloor.isOutside();
				}
			}
		}

		if (routeView == 1)
		{
			boolean bFarInstruction = distanceToCurrentInstruction >= NORMAL_STEP_MIN_FEET;

			// The instruction used is the last step of the run of outside floors after the current
			// one, not necessarily the current step.
			RouteStep currentInstruction = getLastOutsideStep(curRoute.getStepList(), currentInstructionIdx);
			boolean bFarSpeak;// Speak instruction text?
			if (this.appLastSpokenNormalInstructionIndex != this.appCurrentRouteStepIndex)
			{
				if (stepContainsShortInstructionManeuver(currentInstruction))
				{
					bFarSpeak = (this.appLastSpokenShortInstructionIndex == -1)
						|| (this.appLastSpokenShortInstructionIndex != (this.appCurrentRouteStepIndex - 1));
				}
				else
				{ bFarSpeak = true; }
			}
			else
			{ bFarSpeak = (!bFarInstruction)
				&& (this.appLastSpokenShortInstructionIndex != this.appCurrentRouteStepIndex)
				&& !stepContainsShortInstructionManeuver(currentInstruction); }

			String instructionToSpeak;

			if (bFarInstruction)
			{
				// The generic text is kept unless a place is found at the step's end. A named
				// building is preferred, and the place name is used otherwise.
				instructionToSpeak = followTheRouteString;
				List<LocationCoordinate> coordinateList = currentInstruction.getPositionList();
				// Unlike the close branch, this assumes the position list is non-empty.
				LocationCoordinate coordinate = coordinateList.get(coordinateList.size() - 1);

				Place place = mapDao.getPlaceAtLocation(coordinate);
				if (place != null)
				{
					Building building = mapDao.getBuildingInVenueFromFloor(place.getVenueID(), place.getFloorID());
					if (building != null && !TextUtils.isEmpty(building.getName()))
					{
						instructionToSpeak = getString(R.string.follow_the_route_to) + " " + building.getName();
					}
					else
					{
						instructionToSpeak = getString(R.string.follow_the_route_to) + " " + place.getName();
					}
				}

				normalInstructionPanel.setVisibility(View.INVISIBLE);
				closeInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);
				outsideInstructionPanel.setVisibility(View.VISIBLE);

				TextView instructionTextView = findViewById(R.id.txtMapRouteInstructionOutsideBriefText);
				instructionTextView.setText(String.format(Locale.getDefault(),"%s", instructionToSpeak));

				TextView instructionCountText = findViewById(R.id.txtMapRouteInstructionStepCount2);
				instructionCountText.setText(String.format(Locale.getDefault(), "%2d / %2d", currentInstructionIdx + 1, curRoute.getStepList().size()));

				TextView distanceValueText = findViewById(R.id.txtMapRouteInstructionDistance2);
				RouteStep currentStep = curRoute.getStepList().get(currentInstructionIdx);
				if (this.distanceUnit.equals("feet"))
				{
					distanceValueText.setText(String.format(Locale.getDefault(),"%d ft", (long)distanceToCurrentInstruction));
				}
				else
				{
					// In meters mode the value shown is the step's getDurationInstruction(), not a
					// conversion of distanceToCurrentInstruction.
					double distanceInMeters = currentStep.getDurationInstruction();
					distanceValueText.setText(String.format(Locale.getDefault(),"%d m", (long)distanceInMeters));
				}

				if ((currentInstructionIdx + 1) < curRoute.getStepList().size())
				{
					minibannerFrameLayout.setVisibility(View.VISIBLE);
					ImageView nextInstructionIconView = findViewById(R.id.imgNextInstructionIcon);
					MixedMapFragment mapFragment = getMapFragment();
					if (mapFragment != null)
					{
						int instructionIconId = mapFragment.insideMapGetManeuverIcon(currentInstruction);
						Drawable instructionDrawable = getDrawable(instructionIconId);
						nextInstructionIconView.setImageDrawable(instructionDrawable);
					}
				}
				else
				{ minibannerFrameLayout.setVisibility(View.GONE); }

				if (bCurrentStepIsOutside)
				{
					if (this.routeSpeechEnabled && bFarSpeak && !TextUtils.isEmpty(instructionToSpeak))
					{
						App.helper().speakInstructions(instructionToSpeak);
						this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
						this.appLastSpokenShortInstructionIndex = -1;
					}
				}
			}
			// Else not bFarInstruction
			else
			{
				instructionToSpeak = followTheRouteString;
				List<LocationCoordinate> coordinateList = currentInstruction.getPositionList();
				// With no positions, the generic "follow the route" text is used.
				if (coordinateList != null && !coordinateList.isEmpty())
				{
					LocationCoordinate coordinate = coordinateList.get(coordinateList.size() - 1);

					Place place = mapDao.getPlaceAtLocation(coordinate);
					if (place != null)
					{
						Building building = mapDao.getBuildingInVenueFromFloor(place.getVenueID(), place.getFloorID());
						if (building != null && !TextUtils.isEmpty(building.getName()))
						{
							instructionToSpeak =
								getString(R.string.follow_the_route_to) + " " + building.getName();
						}
						else
						{
							instructionToSpeak = getString(R.string.follow_the_route_to) + " " + place.getName();
						}
					}
				}

				normalInstructionPanel.setVisibility(View.INVISIBLE);
				closeInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);
				outsideInstructionPanel.setVisibility(View.VISIBLE);
				minibannerFrameLayout.setVisibility(View.GONE);

				MixedMapFragment mapFragment = getMapFragment();
				if (mapFragment != null)
				{
					ImageView nextInstructionIconView = findViewById(R.id.imgMapRouteInstructionCloseManeuver);
					int instructionIconId = mapFragment.insideMapGetManeuverIcon(currentInstruction);
					Drawable instructionDrawable = getDrawable(instructionIconId);
					nextInstructionIconView.setImageDrawable(instructionDrawable);
				}

				TextView instructionTextText = findViewById(R.id.txtMapRouteInstructionOutsideBriefText);
				instructionTextText.setText(String.format(Locale.getDefault(),"%s", instructionToSpeak));

				if (bCurrentStepIsOutside)
				{
					if (this.routeSpeechEnabled && bFarSpeak && !TextUtils.isEmpty(instructionToSpeak))
					{
						App.helper().speakInstructions(instructionToSpeak);
						this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
						this.appLastSpokenShortInstructionIndex = currentInstructionIdx;
					}
				}
			}
		}

		// Segment view
		else if (routeView == 2)
		{
			normalInstructionPanel.setVisibility(View.INVISIBLE);
			closeInstructionPanel.setVisibility(View.INVISIBLE);
			segmentInstructionPanel.setVisibility(View.INVISIBLE);
			outsideInstructionPanel.setVisibility(View.VISIBLE);
			minibannerFrameLayout.setVisibility(View.GONE);

			setMapRouteInstructionText(curRoute, currentSegmentIdx);
		}
	}

	private void setMapRouteInstructionText(Route curRoute, int currentSegmentIdx)
	{
		TextView segmentText = findViewById(R.id.txtMapRouteInstructionSegmentText);
		String instruction = getInsideSegmentInstruction(curRoute, currentSegmentIdx);
		// A period is appended, so the instruction text should not end with one.
		segmentText.setText(String.format(Locale.getDefault(),"%s.", instruction));
		updateInsideSegmentIcons(curRoute, currentSegmentIdx);
	}

	// Returns the last step of the run of outside steps following the given index
	private RouteStep getLastOutsideStep(List<RouteStep> stepList, int currentInstructionIdx)
	{
		RouteStep currentStep;
		int i = currentInstructionIdx;
		do
		{
			currentStep = stepList.get(i);
			i++;
		} while(i < stepList.size()
				&& floorMapCache.get(stepList.get(i).getLayerIndex()) != null
				&& floorMapCache.get(stepList.get(i).getLayerIndex()).isOutside());

		return currentStep;
	}

	/**
	 * Chooses the start and end icons for the segment panel. Interior ends are judged by the
	 * maneuver of the step just across the segment boundary.
	 */
	private void updateInsideSegmentIcons(Route curRoute, int currentSegmentIdx)
	{
		RouteSegment currentSegment = curRoute.getSegmentList().get(currentSegmentIdx);

		// Update end route icon
		ImageView endIcon = findViewById(R.id.imgMapRouteInstructionSegmentToIcon);

		// The leg comes from getRoute() at the current leg index, not from curRoute. Its campus id
		// scopes the place lookups.
		RouteLeg currentLeg = this.getRoute().getLegList().get(this.getRouteCurrentLegIndex());

		// Last segment
		if (currentSegmentIdx + 1 >= curRoute.getSegmentList().size())
		{
			// For the last segment, the end icon depends on the place at the final coordinate of
			// its end step. A car garage gets the parking icon.
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getEndInstructionIndex());

			LocationCoordinate coordinate = currentStep.getPositionList().get(currentStep.getPositionList().size() - 1);
			MapDao dao = new MapDao(App.helper().getSelectedMapId());
			Place place = dao.getPlaceInVenueAtLocation(currentLeg.getCampusId(), coordinate);

			// Parking location
			if (place != null && place.getLocationType() == PlaceLocationType.CarGarage.getId())
			{
				endIcon.setImageResource(R.drawable.icon_route_preview_parking);
			}

			// Default location
			else
			{
				endIcon.setImageResource(R.drawable.icon_route_preview_end);
			}
		}

		// Not the last segment
		else
		{
			// Requires a step after the segment's end index. That holds because this is not the
			// last segment.
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getEndInstructionIndex() + 1);

			// Floor changes show the elevator icon. Layer or modality changes show the
			// entrance/exit icon. Anything else shows a waypoint icon.
			if (currentStep.getManeuver() == ManeuverTypeEnum.GO_UP ||
				currentStep.getManeuver() == ManeuverTypeEnum.GO_DOWN)
				{
					endIcon.setImageResource(R.drawable.icon_route_preview_elevator);
				}

				else if (currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER ||
						currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_MODALITY)
				{
					endIcon.setImageResource(R.drawable.icon_route_preview_entranceexit);
				}

				else
				{
					endIcon.setImageResource(R.drawable.icon_route_preview_waypoint);
				}
			}

		// Update start route icon
		ImageView startIcon = findViewById(R.id.imgMapRouteInstructionSegmentFromIcon);

		// First segment
		if (currentSegmentIdx == 0)
		{
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getStartInstructionIndex());

			// The first segment is judged by the first coordinate of its start step. The default
			// start icon is entrance/exit, not a generic start icon.
			LocationCoordinate coordinate = currentStep.getPositionList().get(0);
			MapDao dao = new MapDao(App.helper().getSelectedMapId());
			Place place = dao.getPlaceInVenueAtLocation(currentLeg.getCampusId(), coordinate);

			// Parking location
			if (place != null && place.getLocationType() == PlaceLocationType.CarGarage.getId())
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_parking);
			}

			// Default location
			else
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_entranceexit);
			}
		}

		// Not the first segment
		else
		{
			// For later segments, the start icon comes from the step just before the segment,
			// which is the maneuver that led into it.
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getStartInstructionIndex() - 1);

			if (currentStep.getManeuver() == ManeuverTypeEnum.GO_UP ||
				currentStep.getManeuver() == ManeuverTypeEnum.GO_DOWN)
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_elevator);
			}

			else if (currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER ||
					currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_MODALITY)
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_entranceexit);
			}

			else
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_waypoint);
			}
		}
	}

	/**
	 * True when the route ends at the car location saved in preferences. A destination coordinate
	 * takes precedence. The saved place is compared only when the route has no destination
	 * coordinate. False when there is no route or nothing is saved.
	 */
	private boolean routeIsToSavedCarLocation()
	{
		boolean routeIsToSavedCarLocation = false;

		if (vgRoute != null)
		{
			if (vgRoute.getDestinationLocation() != null)
			{
				LocationCoordinate coordinate = (LocationCoordinate)SharedPreferencesUtils.getFromPreferences(this, "saved_car_location", LocationCoordinate.class);

				if (coordinate != null)
				{
					if (coordinate.equalTo(vgRoute.getDestinationLocation()))
					{
						routeIsToSavedCarLocation = true;
					}
				}
			}

			else if (vgRoute.getDestination() != null)
			{
				Place place = (Place)SharedPreferencesUtils.getFromPreferences(this, "saved_car_place", Place.class);

				if (place != null)
				{
					if (place.equalTo(vgRoute.getDestination()))
					{
						routeIsToSavedCarLocation = true;
					}
				}
			}
		}

		return routeIsToSavedCarLocation;
	}
}
