package epic.mychart.android.library.prelogin.organizationSelection

/**
 * Shared by every organization selection screen (OrgSelectionActivity.sharedCache); it holds
 * nothing of its own yet.
 */
class SheetStateCollector
