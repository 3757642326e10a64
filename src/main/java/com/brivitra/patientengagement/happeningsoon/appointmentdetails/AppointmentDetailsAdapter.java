/*
 * Turns an event plus fetched appointment or surgery details into a flat list of typed rows for a
 * RecyclerView. Each setter stores its details and calls rebuildItems. That method always starts
 * with a header row, then appends section titles, each followed by procedure, note, provider or
 * instruction rows. getItemViewType reports each row's type code, onCreateViewHolder inflates the
 * layout for that code, and onBindViewHolder casts the holder and binds the row's payload. When
 * both kinds of details are set, only the appointment rows are built.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.listener.ClickHandler;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.EventDetails;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Procedure;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.SurgeryDetailsData;
import com.brivitra.patientengagement.happeningsoon.ui.InstructionsViewHolder;
import com.brivitra.patientengagement.happeningsoon.ui.ProcedureViewHolder;
import com.brivitra.patientengagement.happeningsoon.ui.ProviderViewHolder;
import com.brivitra.patientengagement.happeningsoon.ui.SectionHeaderViewHolder;

import java.util.ArrayList;

public class AppointmentDetailsAdapter extends RecyclerView.Adapter {
    private EncounterContext encounterContext;
    /**
     * Whichever of these two is non-null decides the rows after the header; rebuildItems checks
     * appointmentDetails first.
     */
    private EventDetails appointmentDetails;
    private SurgeryDetailsData surgeryDetails;
    /**
     * May start null. rebuildItems then fills it from the fragment, and no detail rows are built
     * without it.
     */
    private Context context;
    private Event event;
    private ClickHandler providerListener;
    /**
     * Stays null until rebuildItems first runs, which is why getItemCount and getItemViewType
     * guard against null.
     */
    private ArrayList<AdapterItem> items;
    /**
     * Used as the fallback source of a context, and handed to procedure rows that have an
     * education source.
     */
    private Fragment fragment;
    private IComponentHost componentHost;

    /**
     * One row of the list. viewType chooses layout and holder, and only the payload field for that
     * type is set. The codes are 0 header, 1 section title, 2 procedure, 3 procedure note, 4
     * provider and 5 instructions, and both switches below must use the same codes.
     */
    private static class AdapterItem {
        static AdapterItem createHeaderItem() {
            AdapterItem item = new AdapterItem();
            item.viewType = 0;
            return item;
        }

        static AdapterItem createProcedureItem(Procedure procedure) {
            AdapterItem item = new AdapterItem();
            item.viewType = 2;
            item.procedure = procedure;
            return item;
        }

        static AdapterItem createProviderItem(Provider provider) {
            AdapterItem item = new AdapterItem();
            item.viewType = 4;
            item.provider = provider;
            return item;
        }

        static AdapterItem createSectionItem(String text) {
            AdapterItem item = new AdapterItem();
            item.viewType = 1;
            item.sectionTitle = text;
            return item;
        }

        /**
         * Exactly one text field is filled: isHtml true stores htmlInstructions, false stores
         * plainInstructions. onBindViewHolder picks HTML or plain binding by whichever is
         * non-null.
         */
        static AdapterItem createInstructionItem(String text, boolean isHtml) {
            AdapterItem item = new AdapterItem();
            item.viewType = 5;
            if (isHtml) {
                item.htmlInstructions = text;
            } else {
                item.plainInstructions = text;
            }
            return item;
        }

        static AdapterItem createProcedureNoteItem(String text) {
            AdapterItem item = new AdapterItem();
            item.viewType = 3;
            item.procedureNote = text;
            return item;
        }

        int viewType;
        String sectionTitle;
        Procedure procedure;
        Provider provider;
        String htmlInstructions;
        String plainInstructions;
        String procedureNote;
    }

    /**
     * Constructor for the appointment details adapter.
     * @param adapterEncounterContext The encounter context for the appointment
     * @param adapterContext Context to use for colors, strings, etc.
     * @param appointmentEvent The shallow appointment data
     * @param clickHandler The handler for the provider list views
     */
    AppointmentDetailsAdapter(EncounterContext adapterEncounterContext, Context adapterContext,
                              Event appointmentEvent, ClickHandler clickHandler,
                              IComponentHost adapterComponentHost,
                              Fragment parentFragment) {
        this.encounterContext = adapterEncounterContext;
        this.context = adapterContext;
        this.event = appointmentEvent;
        this.providerListener = clickHandler;
        this.componentHost = adapterComponentHost;
        this.fragment = parentFragment;
        // Without a context the list stays null, so getItemCount returns 0 until a setter calls
        // rebuildItems, which can then borrow the fragment's context.
        if (adapterContext != null) {
            rebuildItems();
        }
    }

    /**
     * Sections go in a fixed order: procedures, providers, instructions. Procedures win over visit
     * type names, and visit type names share the same Procedures title as note rows. For example,
     * two procedures and one visit type give a title, two procedure rows and no note row.
     */
    private void addAppointmentItems() {
        if (appointmentDetails.hasProcedures()) {
            items.add(AdapterItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            for (Procedure procedure : appointmentDetails.getProcedures()) {
                items.add(AdapterItem.createProcedureItem(procedure));
            }
        } else if (appointmentDetails.hasVisitTypeNames()) {
            items.add(AdapterItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            for (String visitTypeName : appointmentDetails.getVisitTypeNames()) {
                items.add(AdapterItem.createProcedureNoteItem(visitTypeName));
            }
        }
        if (appointmentDetails.hasProviders()) {
            items.add(AdapterItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_providers)));
            for (Provider provider : appointmentDetails.getUniqueProviders()) {
                items.add(AdapterItem.createProviderItem(provider));
            }
        }
        // One Instructions title covers both patient notes and instructions. Notes come first as
        // plain text, then the instructions.
        if (appointmentDetails.hasInstructions() || appointmentDetails.hasPatientNotes()) {
            items.add(AdapterItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_instructions)));
            if (appointmentDetails.hasPatientNotes()) {
                items.add(AdapterItem.createInstructionItem(appointmentDetails.getPatientNotes(), false));
            }
            if (appointmentDetails.hasInstructions()) {
                // HTML wins over plain text, so at most one instruction row comes from the
                // instructions themselves.
                if (appointmentDetails.getInstructionsHtml() != null) {
                    items.add(AdapterItem.createInstructionItem(appointmentDetails.getInstructionsHtml(), true));
                } else if (appointmentDetails.getInstructionsPlainText() != null) {
                    items.add(AdapterItem.createInstructionItem(appointmentDetails.getInstructionsPlainText(), false));
                }
            }
        }
    }

    /**
     * Same section order as the appointment path, but with no visit type notes or patient notes.
     * It also uses getProviders rather than getUniqueProviders.
     */
    private void addSurgeryItems() {
        if (surgeryDetails.hasProcedures()) {
            items.add(AdapterItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            for (Procedure procedure : surgeryDetails.getProcedures()) {
                items.add(AdapterItem.createProcedureItem(procedure));
            }
        }
        if (surgeryDetails.hasProviders()) {
            items.add(AdapterItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_providers)));
            for (Provider provider : surgeryDetails.getProviders()) {
                items.add(AdapterItem.createProviderItem(provider));
            }
        }
        if (surgeryDetails.hasInstructions()) {
            items.add(AdapterItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_instructions)));
            if (surgeryDetails.hasInstructions()) {
                if (surgeryDetails.getInstructionsHtml() != null) {
                    items.add(AdapterItem.createInstructionItem(surgeryDetails.getInstructionsHtml(), true));
                } else if (surgeryDetails.getInstructionsPlainText() != null) {
                    items.add(AdapterItem.createInstructionItem(surgeryDetails.getInstructionsPlainText(), false));
                }
            }
        }
    }

    /**
     * Builds a fresh list instead of clearing the old one. The header always sits at position 0,
     * so the event header shows before any details arrive.
     */
    private void rebuildItems() {
        items = new ArrayList<>();
        items.add(AdapterItem.createHeaderItem());
        // Covers the case where the constructor got a null context; the fragment's context is
        // taken once and kept.
        if (context == null && fragment != null) {
            context = fragment.getContext();
        }
        if (context != null && appointmentDetails != null) {
            addAppointmentItems();
        } else if (context != null && surgeryDetails != null) {
            addSurgeryItems();
        }
        // The whole data set is reported changed because rows can appear or vanish anywhere in the
        // list.
        notifyDataSetChanged();
    }

    /**
     * Called by the fragment after a successful appointment request. The list is rebuilt from
     * scratch with the new details.
     */
    void setAppointmentDetails(EventDetails appointmentDetails) {
        this.appointmentDetails = appointmentDetails;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Surgery counterpart of setAppointmentDetails, called after a successful surgery request.
     */
    void setSurgeryDetails(SurgeryDetailsData surgeryDetails) {
        this.surgeryDetails = surgeryDetails;
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 only when there is no list. getItemCount reports 0 in that case, so
        // RecyclerView asks for no positions.
        return items != null ? items.get(position).viewType : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Check if we have a valid IPETheme
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        // Walks session context, then organization, then theme, stopping at the first null.
        // Section headers may therefore be bound with a null theme.
        IPEOrganization organization = organizationContext != null ? organizationContext.getOrganization() : null;
        IPETheme theme = organization != null ? organization.getTheme() : null;
        // Applied on every bind, so whatever background a recycled holder had before is
        // overwritten.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.wp_White));
        switch (items.get(position).viewType) {
            case 0: // header
                ((com.brivitra.patientengagement.happeningsoon.viewholder.HeaderViewHolder) holder).bind(event);
                break;
            case 2: // procedure
                ProcedureViewHolder procedureViewHolder = (ProcedureViewHolder) holder;
                Procedure procedure = items.get(position).procedure;
                // Only procedures with an education source receive the component host, encounter
                // context and fragment. The plain procedure bind follows in every case.
                if (procedure.hasEducationSource()) {
                    procedureViewHolder.bindEducationSource(procedure, componentHost, encounterContext, fragment);
                }

                procedureViewHolder.bind(procedure);
                break;
            case 1: // section header
                ((SectionHeaderViewHolder) holder).bind(items.get(position).sectionTitle, theme);
                break;
            case 4: // provider
                ((ProviderViewHolder) holder).bind(items.get(position).provider, encounterContext, providerListener);
                break;
            case 5: // instructions
                InstructionsViewHolder instructionsViewHolder = (InstructionsViewHolder) holder;
                AdapterItem item = items.get(position);
                // The non-null text field picks the rendering. HTML binding also receives the
                // encounter context.
                if (item.htmlInstructions != null) {
                    instructionsViewHolder.bindHtml(item.htmlInstructions, encounterContext);
                } else if (item.plainInstructions != null) {
                    instructionsViewHolder.bindPlainText(item.plainInstructions);
                }
                break;
            // Note rows reuse ProcedureViewHolder, because onCreateViewHolder gives types 2 and 3
            // the same layout.
            case 3: // procedure note
                ((ProcedureViewHolder) holder).bindProcedureNote(items.get(position).procedureNote);
                break;
            default:
                // Any code outside 0 to 5 means the list and this switch disagree, and it fails
                // loudly.
                throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: // header
                // attachToRoot is false because RecyclerView adds each item view to the parent
                // itself.
                View view = inflater.inflate(R.layout.event_details_header_view_holder, parent, false);
                return new com.brivitra.patientengagement.happeningsoon.viewholder.HeaderViewHolder(view);
            case 2: // procedure
            // Procedures and procedure notes share one layout and holder, and bind chooses what to
            // fill.
            case 3: // procedure note
                view = inflater.inflate(R.layout.event_details_appointment_procedure, parent, false);
                return new ProcedureViewHolder(view);
            case 1: // section header
                view = inflater.inflate(R.layout.event_details_section_header, parent, false);
                return new SectionHeaderViewHolder(view);
            case 4: // provider
                view = inflater.inflate(R.layout.event_details_appointment_provider, parent, false);
                return new ProviderViewHolder(view);
            case 5: // instructions
                view = inflater.inflate(R.layout.event_details_appointment_instructions_view_holder, parent, false);
                return new InstructionsViewHolder(view);
            default:
                throw new IllegalArgumentException("Invalid Viewtype");
        }
    }
}
