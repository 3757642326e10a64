/*
 * Splits a care team member list into primary, secondary and there-now lists. It derives the
 * displayed list from the primary items according to the show-all and show-hidden flags. All three
 * lists are sorted with the comparator of the chosen sort option. Each setter reruns
 * refreshDisplayItems, so the lists always match the current flags and sort choice. The getters
 * hand out copies, so callers cannot change the internal lists.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class OptionMenu
{
    /**
     * Providers that were neither added through RTLS nor have a past visit; for non-provider
     * lists, every item.
     */
    private ArrayList<CareTeamListItem> primaryItems = new ArrayList<>();
    private ArrayList<CareTeamListItem> secondaryItems = new ArrayList<>();
    private ArrayList<CareTeamListItem> displayItems = new ArrayList<>();
    /**
     * Filled independently of the primary/secondary split, so an item can sit both here and in one
     * of those lists.
     */
    private ArrayList<CareTeamListItem> thereNowItems = new ArrayList<>();
    /**
     * Never null: a null input becomes an empty array.
     */
    private final CareTeamListItem[] items;
    private boolean showAll = false;
    private boolean showHidden = false;
    private OptionMenuItem sortOption;

    OptionMenu(Context context, CareTeamListItem[] items)
    {
        if(items == null)
        {
            this.items = new CareTeamListItem[0];
        }
        else
        {
            this.items = items;
        }
        // Only the first element is checked, but every element is then cast, so a provider list
        // must hold only CareTeamProvider items.
        if(this.items.length > 0 && this.items[0] instanceof CareTeamProvider)
        {
            for(CareTeamListItem item : this.items)
            {
                CareTeamProvider provider = (CareTeamProvider) item;
                // A past visit means the provider is not current and has a lastInRoom time. For
                // example, a non-current provider last seen yesterday goes to secondary, and a
                // current one stays primary unless added through RTLS.
                boolean hasLastVisit = (!provider.isCurrent() && provider.getLastInRoom() != null);
                if(provider.isAddedViaRtls() || hasLastVisit)
                {
                    secondaryItems.add(item);
                }
                else
                {
                    primaryItems.add(item);
                }
                if(provider.isThereNow())
                {
                    thereNowItems.add(item);
                }
            }
        }
        else
        {
            primaryItems = new ArrayList<>(Arrays.asList(this.items));
        }

        ArrayList<OptionMenuItem> sortOptions = getSortOptions(context);
        // Falls back to a no-op sort with value 0 and an empty label when the list offers no
        // options.
        sortOption = sortOptions.size() > 0 ? sortOptions.get(0) : new OptionMenuItem(0, "", new NoOpComparator(this));
        // Must run after sortOption is set, because refreshDisplayItems sorts with its comparator.
        refreshDisplayItems();
    }

    /**
     * Checks the array's runtime type, not its elements. A CareTeamListItem[] holding providers
     * therefore gets no options, while matching arrays use the first item's options.
     */
    public ArrayList<OptionMenuItem> getSortOptions(Context context)
    {
        if(items.length > 0)
        {
            if(items instanceof CareTeamProvider[] || items instanceof OutpatientCareTeamProvider[])
            {
                return items[0].getSortOptions(context);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Membership is tested with contains, so removal follows the items' equals method.
     */
    public ArrayList<CareTeamListItem> excludeThereNow(ArrayList<CareTeamListItem> items)
    {
        ArrayList<CareTeamListItem> output = new ArrayList<>();
        ArrayList<CareTeamListItem> thereNow = getThereNowItems();
        for(CareTeamListItem item : items)
        {
            if(!thereNow.contains(item))
            {
                output.add(item);
            }
        }
        return output;
    }

    /**
     * There are three cases. Provider lists without show-all keep current or featured providers
     * plus any non-provider items. Otherwise, lists with hidden outpatients and show-hidden off
     * drop the items whose isHidden is true. Everything else shows all primary items.
     */
    public void refreshDisplayItems()
    {
        displayItems.clear();
        if(hasCareTeamProviders() && !isShowAll())
        {
            for(CareTeamListItem item : primaryItems)
            {
                if(!(item instanceof CareTeamProvider))
                {
                    displayItems.add(item);
                    continue;
                }

                CareTeamProvider provider = (CareTeamProvider) item;
                if(provider.isCurrent() || provider.isFeatured())
                {
                    displayItems.add(item);
                }
            }
        }
        else if(hasHiddenFromProviderList() && !isShowHidden())
        {
            for(CareTeamListItem item : primaryItems)
            {
                if(item instanceof OutpatientCareTeamProvider && ((OutpatientCareTeamProvider) item).isHidden())
                {
                    continue;
                }
                displayItems.add(item);
            }
        }
        else
        {
            // Replaces the list object instead of refilling it; no caller holds the old list,
            // since getters return copies.
            displayItems = new ArrayList<>(primaryItems);
        }

        // Secondary and there-now lists are re-sorted here too, so changing the sort option
        // reorders all three.
        Collections.sort(displayItems, sortOption.comparator);
        Collections.sort(secondaryItems, sortOption.comparator);
        Collections.sort(thereNowItems, sortOption.comparator);
    }

    public void setSortOption(OptionMenuItem sortOption)
    {
        this.sortOption = sortOption;
        refreshDisplayItems();
    }

    public void setShowHidden(boolean view)
    {
        showHidden = view;
        refreshDisplayItems();
    }

    public void setShowAll(boolean view)
    {
        showAll = view;
        refreshDisplayItems();
    }

    public ArrayList<CharSequence> getSortOptionLabels(Context context)
    {
        ArrayList<OptionMenuItem> options = getSortOptions(context);
        ArrayList<CharSequence> labels = new ArrayList<>();
        for(OptionMenuItem option : options)
        {
            labels.add(option.getLabel());
        }
        return labels;
    }

    public boolean hasCareTeamProviders()
    {
        // True only when the array's runtime type is CareTeamProvider[] or a subtype array, and it
        // is not empty.
        return items.length > 0 ? (items instanceof CareTeamProvider[]) : false;
    }

    public ArrayList<CareTeamListItem> getThereNowItems()
    {
        return new ArrayList<>(thereNowItems);
    }

    public ArrayList<CareTeamListItem> getSecondaryItems()
    {
        return new ArrayList<>(secondaryItems);
    }

    public ArrayList<CareTeamListItem> getDisplayItems()
    {
        return new ArrayList<>(displayItems);
    }

    public OptionMenuItem getSortOption()
    {
        return sortOption;
    }

    public boolean hasLastVisit()
    {
        boolean hasLastVisit = false;
        for(CareTeamListItem item : items)
        {
            if(item instanceof CareTeamProvider && ((CareTeamProvider) item).getLastInRoom() != null)
            {
                hasLastVisit = true;
                break;
            }
        }
        return hasLastVisit;
    }

    /**
     * Builds copies of both lists just to read their sizes.
     */
    public boolean hasDisplayOrSecondaryItems()
    {
        return getDisplayItems().size() > 0 || getSecondaryItems().size() > 0;
    }

    /**
     * True when at least one OutpatientCareTeamProvider is hidden from the
     * provider list.
     */
    public boolean hasHiddenFromProviderList()
    {
        boolean hasHidden = false;
        // The runtime array type check means every element is an OutpatientCareTeamProvider before
        // the cast below.
        if(items.length > 0 && items instanceof OutpatientCareTeamProvider[])
        {
            for(CareTeamListItem item : items)
            {
                if(((OutpatientCareTeamProvider)item).isHiddenFromProviderList())
                {
                    hasHidden = true;
                    break;
                }
            }
        }
        return hasHidden;
    }

    public boolean isShowHidden()
    {
        return showHidden;
    }

    public boolean isShowAll()
    {
        return showAll;
    }

    /**
     * Pairs a numeric value and a display label with the comparator that OptionMenu reads directly
     * when sorting.
     */
    public static class OptionMenuItem
    {
        private final String label;
        private final int value;
        private final Comparator<CareTeamListItem> comparator;

        OptionMenuItem(int value, String label, Comparator<CareTeamListItem> comparator)
        {
            this.label = label;
            this.value = value;
            this.comparator = comparator;
        }

        public int getValue()
        {
            return value;
        }

        public String getLabel()
        {
            return label;
        }
    }
}
