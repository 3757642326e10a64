/*
 * Supplies ViewPager2 pages for a list of organization logins, with one card fragment per org and,
 * when enabled, a trailing add-org page. Stable item ids are handed out per org id and kept in
 * _orgIds, so FragmentStateAdapter can match fragments to orgs across setOrgs calls. containsItem
 * answers from that map together with the current list. A null from getOrgAtPosition marks the
 * add-org slot, and both createFragment and getItemId rely on that.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brivitra.patientengagement.authentication.login.fragments.AddOrgFragment;
import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Simple adapter for pager fragment.
 */
public class OrgViewPagerAdapter extends FragmentStateAdapter {
    /**
     * Stays null until setOrgs is called, and a null list is counted as having no orgs.
     */
    private List<OrganizationLogin> _orgs = null;
    /**
     * Maps each org id to the stable item id it was first given. Entries are never removed, so an
     * org that drops out of the list and later returns gets its old id back.
     */
    private final Map<String, Long> _orgIds = new HashMap<>();
    private final boolean _showAddOrg;

    public OrgViewPagerAdapter(Fragment fragment, boolean showAddOrg) {
        super(fragment);
        _showAddOrg = showAddOrg;
    }

    @Override
    public boolean containsItem(long itemId) {
        String orgId = null;
        for (String testOrgId : _orgIds.keySet()) {
            // Does a reverse lookup from item id to org id. Ids are unique by construction, so at
            // most one entry matches; an unknown id such as RecyclerView.NO_ID matches none.
            if (Objects.requireNonNullElse(_orgIds.get(testOrgId), -1L) == itemId) {
                orgId = testOrgId;
            }
        }
        if (orgId != null && _orgs != null) {
            for (OrganizationLogin login : _orgs) {
                if (StringUtils.isEqual(login.getOrgId(), orgId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public Fragment createFragment(int position) {
        OrganizationLogin login = getOrgAtPosition(position);
        if (login == null) {
            return new AddOrgFragment();
        } else {
            // Only the card at position 0 is created with the true flag.
            return OrganizationCardFragment.getInstance(login, position == 0);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 orgs with the add-org page enabled give 4 items, and a null list with it
        // enabled gives 1.
        return _orgs == null ? (_showAddOrg ? 1 : 0) : _orgs.size() + (_showAddOrg ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        OrganizationLogin login = getOrgAtPosition(position);
        if (login == null) return RecyclerView.NO_ID;
        return getIdForOrg(login);
    }

    private long getIdForOrg(final OrganizationLogin login) {
        if (_orgIds.containsKey(login.getOrgId())) {
            return Objects.requireNonNullElse(_orgIds.get(login.getOrgId()), -1L);
        } else {
            // The new id is one more than the largest id already given out. For example, existing
            // ids 0 and 1 give 2, and an empty map gives 0.
            long newId = 0;
            for (String orgId : _orgIds.keySet()) {
                if (Objects.requireNonNullElse(_orgIds.get(orgId), -1L) >= newId) {
                    newId = Objects.requireNonNullElse(_orgIds.get(orgId), -1L) + 1;
                }
            }
            _orgIds.put(login.getOrgId(), newId);
            return newId;
        }
    }

    public void setOrgs(List<OrganizationLogin> orgs) {
        _orgs = orgs;
        // The adapter re-reads the count, item ids and containsItem after this call, which lets
        // FragmentStateAdapter drop fragments for orgs that are gone.
        notifyDataSetChanged();
    }

    /**
     * Any position at or past the list size returns null, including the add-org slot, as does any
     * position when no list has been set.
     */
    public OrganizationLogin getOrgAtPosition(int position) {
        if (_orgs == null) return null;
        else if (position < _orgs.size()) {
            return _orgs.get(position);
        } else {
            return null;
        }
    }
}
