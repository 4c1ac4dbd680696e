/*
 * Draws a nation management panel on the right side of another screen and turns its buttons into
 * C2S packets sent through NairNet. Per-tab widgets are thrown away and rebuilt by rebuild(). That
 * happens when a tab, selection or page field changes. It also happens from m_86600_ whenever
 * NationUiState, OutpostUiState, WarUiState or NationDirectoryState no longer equals the snapshot
 * the tabs were built from. Most actions therefore send an action packet followed by state
 * requests, and the view changes only once the replies replace those states. Edit boxes are
 * created once in m_7856_ and are only shown, hidden or moved by each build, while buttons made
 * during a build are tracked in dynamicButtons for removal. A chunk mini-map and a claim preview
 * are kept current by cooldown-limited requests keyed on the player's dimension and chunk.
 */
package org.fenlazo.client.ui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.fenlazo.client.claims.ClientClaimCache;
import org.fenlazo.net.C2SClaimOutpostActionPacket;
import org.fenlazo.net.C2SDiplomacyActionPacket;
import org.fenlazo.net.C2SNationRoleActionPacket;
import org.fenlazo.net.C2SNationUiActionPacket;
import org.fenlazo.net.C2SOutpostPermsPacket;
import org.fenlazo.net.C2SRequestClaimPreviewPacket;
import org.fenlazo.net.C2SRequestClaimsPacket;
import org.fenlazo.net.C2SRequestNationDirectoryPacket;
import org.fenlazo.net.C2SRequestNationUiStatePacket;
import org.fenlazo.net.C2SRequestOutpostsPacket;
import org.fenlazo.net.C2SRequestWarStatePacket;
import org.fenlazo.net.C2SWarDeclarePacket;
import org.fenlazo.net.NairNet;
import org.fenlazo.perm.NairPermCategory;
import org.fenlazo.ship.net.C2SOpenShipControlPacket;

/**
 * All selection, paging and mode fields below live for the life of one instance and survive every
 * rebuild; only the per-tab buttons are recreated.
 */
public final class NationOverlayScreen extends Screen {
    /**
     * Drawn behind the panel each frame, searched once for its own "Nation" button, and switched
     * back to on close. It may be null, in which case the default background is drawn and closing
     * falls through to the superclass.
     */
    private final Screen underlying;

    /**
     * Picks which builder rebuild() calls; setting the field alone changes nothing on screen until
     * rebuild() runs.
     */
    enum Tab { OVERVIEW, MEMBERS, ROLES, CLAIMS, DIPLO, WAR }
    private Tab tab = Tab.OVERVIEW;

    /**
     * Set in m_7856_ from the screen size. Render uses them for the backdrop, feedback bar and
     * mini-map, and rebuild() derives the x, y and w every builder receives from them.
     */
    private int panelX, panelY, panelW, panelH;
    /**
     * Every per-tab button is added here as it is registered with the screen, so clearDynamic can
     * remove exactly those widgets. Tab buttons and edit boxes are not listed and so survive
     * rebuilds; a per-tab button added without being listed here would stay on screen after a tab
     * switch.
     */
    private final List<Button> dynamicButtons = new ArrayList<>();

    // Claims tab controls
    private Button claimBtn;
    /**
     * These four claims-tab buttons are kept as fields so updateClaimsButtons can relabel and
     * enable them after the build; clearDynamic nulls them, and every use checks for null first.
     */
    private Button unclaimBtn;
    private Button createOutpostBtn;
    private Button convertOutpostBtn;

    // Claims auto-refresh
    private String lastPreviewDim = "";
    /**
     * The Integer.MIN_VALUE start makes the first check in m_86600_ count as movement, so the
     * first claims-tab tick always sends a preview request.
     */
    private int lastPreviewChunkX = Integer.MIN_VALUE;
    private int lastPreviewChunkZ = Integer.MIN_VALUE;
    private int previewCooldownTicks = 0;

    /**
     * Tracks the mini-map's claim request separately from the preview. claimsCooldownTicks is
     * counted down in both m_86600_ and m_88315_, and a forced request ignores it.
     */
    private String lastClaimsDim = "";
    private int lastClaimsChunkX = Integer.MIN_VALUE;
    private int lastClaimsChunkZ = Integer.MIN_VALUE;
    private int claimsCooldownTicks = 0;
    /**
     * Half-width in chunks of both the claim request box and the mini-map. At 24 the grid is
     * 2*24+1 = 49 chunks a side, and with a 2 px cell the map is 98 px wide, the width render
     * subtracts to right-align it.
     */
    private final int claimsRadius = 24;

    // Nation create fields
     private EditBox createName;
     /**
      * The name and tag fields are shown only while NationUiState.get() is null, and their text is
      * read only by the Create Nation button.
      */
     private EditBox createAbbr;

    /**
     * Shown only on the claims tab while in a nation; its trimmed text must be non-empty before
     * the outpost create and convert buttons become active.
     */
    private EditBox outpostName;

    // Diplo/war inputs
    private EditBox warTarget;
    /**
     * warTarget doubles as the declare target and, in pick mode, as a lowercase filter over the
     * nation directory. memberRoleId is prefilled with a member's role id when that member is
     * selected.
     */
    private EditBox memberRoleId;

    /**
     * Counts m_86600_ calls spent on the WAR tab and goes back to 0 on any other tab.
     */
    private int warRefreshTicks = 0;

    /** The server states the tabs were last built from; a reply that replaces one rebuilds them. */
    private List<Object> builtFrom = List.of();

    /**
     * When true and no war is active, the War tab lists the nation directory under the declare
     * controls; an empty-target Declare click also turns it on.
     */
    private boolean warPickMode = false;

    /**
     * Filled by clicking an ally or enemy row, with the abbreviation preferred over the name when
     * it is non-empty.
     */
    private EditBox diploTarget;

    /**
     * Page indices in this class only grow on ">". Each builder except the outpost perms pager
     * snaps an index back to 0 when its start row lies past the end of its list.
     */
    private int warDirectoryPage = 0;
    // Paging for war side lists
    private int warSidePageA = 0;
    private int warSidePageB = 0;

    // Member management
    private String selectedMemberId = null;
    /**
     * selectedMemberId stays set across rebuilds until Kick or Clear resets it; while it is
     * non-null the Members tab draws the assign, kick and clear row.
     */
    private String selectedMemberName = null;
    private int membersPage = 0;
    private int rolesPage = 0;

    // Outposts UI
    private int outpostPage = 0;
    /**
     * Local copies taken from an outpost entry when its Perms button is clicked. Edits change
     * these copies and send them whole; a later OutpostUiState does not reload them until Perms is
     * clicked again.
     */
    private String selectedOutpostName = null;
    private boolean selectedOutpostWhitelist = false;
    /**
     * Holds the role ids currently ticked in the outpost perms editor; Perms refills it and Close
     * empties it.
     */
    private final Set<String> selectedOutpostRoles = new HashSet<>();

    // Outpost perms UI
    private int outpostPermsPage = 0;

    // Diplomacy paging
    private int diploAlliesPage = 0;
    private int diploEnemiesPage = 0;

    // Roles + Perms UI
    private String selectedRoleId = null;
    private NairPermCategory selectedCategory = NairPermCategory.CLAIM_ACTIONS;

    private EditBox roleCreateId;
    /**
     * Rank text is parsed with parseIntSafe at click time, so any non-integer entry falls back to
     * a default instead of failing.
     */
    private EditBox roleCreateRank;

    /**
     * Refilled from the selected role on every rebuild, so typed text that has not been sent yet
     * is replaced whenever anything triggers a rebuild.
     */
    private EditBox roleEditName;
    private EditBox roleEditColor;
    private EditBox roleEditRank;

    /**
     * The key is required before Set sends anything; the value is sent as typed after trimming,
     * even when empty.
     */
    private EditBox rolePermKey;
    private EditBox rolePermValue; // allow | deny | default

    private EditBox roleCategoryId;
    private EditBox roleCategoryValue; // on | off

    // The underlying screen's own "Nation" button, hidden while this overlay is open
    private transient Button hiddenUnderlyingNationBtn;

    /**
     * The title is the literal "Nation"; underlying may be null.
     */
    public NationOverlayScreen(Screen underlying) {
        super(Component.m_237113_("Nation"));
        this.underlying = underlying;
    }

    /**
     * Scans the underlying screen's children for the first Button whose message text is exactly
     * "Nation", remembers it, clears both of its flags and stops. Any throwable is swallowed so
     * the overlay still opens when the lookup fails.
     */
    private void hideUnderlyingNationButtonIfPresent() {
        if (underlying == null) return;
        try {
            for (GuiEventListener child : underlying.m_6702_()) {
                if (child instanceof Button b) {
                    Component msg = b.m_6035_();
                    if (msg != null && "Nation".equals(msg.getString())) {
                        hiddenUnderlyingNationBtn = b;
                        b.f_93624_ = false;
                        b.f_93623_ = false;
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets both flags back only when a button was remembered.
     */
    private void restoreUnderlyingNationButtonIfHidden() {
        try {
            if (hiddenUnderlyingNationBtn != null) {
                hiddenUnderlyingNationBtn.f_93624_ = true;
                hiddenUnderlyingNationBtn.f_93623_ = true;
            }
        } catch (Throwable ignored) {
        } finally {
            // The reference is dropped in every case, so a second call does nothing and a later
            // hide can store a fresh button.
            hiddenUnderlyingNationBtn = null;
        }
    }

    /**
     * Lays out a 280 px wide panel 10 px from the right edge and 10 px from the top, with height
     * 20 less than the screen's. For an 854×480 screen that gives panelX 564, panelY 10 and panelH
     * 460, with the tab buttons at x 574, 664 and 754 in rows at y 20 and 44. Every edit box is
     * then created and registered, the first state requests go out, and the first build runs.
     */
    @Override
    protected void m_7856_() {
        hideUnderlyingNationButtonIfPresent();
        panelW = 280;
        panelH = this.f_96544_ - 20;
        panelX = this.f_96543_ - panelW - 10;
        panelY = 10;

        int x = panelX + 10;
        int y = panelY + 10;
        int w = 86;
        int h = 20;

        // Each tab button only sets the tab field and rebuilds, so switching tabs sends whatever
        // requests the new tab's builder sends.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Overview"), b -> { tab = Tab.OVERVIEW; rebuild(); })
            .m_252987_(x, y, w, h).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Members"), b -> { tab = Tab.MEMBERS; rebuild(); })
            .m_252987_(x + w + 4, y, w, h).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Roles"), b -> { tab = Tab.ROLES; rebuild(); })
            .m_252987_(x + 2 * (w + 4), y, w, h).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Claims"), b -> { tab = Tab.CLAIMS; rebuild(); })
            .m_252987_(x, y + h + 4, w, h).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Diplo"), b -> { tab = Tab.DIPLO; rebuild(); })
            .m_252987_(x + w + 4, y + h + 4, w, h).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("War"), b -> { tab = Tab.WAR; rebuild(); })
            .m_252987_(x + 2 * (w + 4), y + h + 4, w, h).m_253136_());

        // Create Nation fields
        this.createName = new EditBox(this.f_96547_, panelX + 14, panelY + 74, panelW - 28, 18, Component.m_237113_("Nation name"));
        this.createName.m_94199_(32);
        this.m_142416_(this.createName);

        // The tag box accepts up to 5 characters; its length and character rules are checked only
        // when Create Nation is clicked.
        this.createAbbr = new EditBox(this.f_96547_, panelX + 14, panelY + 106, 86, 18, Component.m_237113_("Tag (optional)"));
        this.createAbbr.m_94199_(5);
        this.createAbbr.m_257771_(Component.m_237113_("Tag (2-5, optional)"));
        this.m_142416_(this.createAbbr);

        // These starting positions hold for the create and outpost boxes; the builders move
        // diploTarget, warTarget, memberRoleId and the role boxes to their own rows each time they
        // run.
        this.outpostName = new EditBox(this.f_96547_, panelX + 14, panelY + 102, 140, 18, Component.m_237113_("Outpost name"));
        this.outpostName.m_94199_(16);
        this.outpostName.m_94194_(false);
        this.m_142416_(this.outpostName);

        this.diploTarget = new EditBox(this.f_96547_, panelX + 14, panelY + 106, panelW - 28, 18, Component.m_237113_("Nation"));
        this.diploTarget.m_94199_(64);
        this.diploTarget.m_257771_(Component.m_237113_("Nation name/abbr"));
        this.diploTarget.m_94194_(false);
        this.m_142416_(this.diploTarget);

        // War target (editbox)
        this.warTarget = new EditBox(this.f_96547_, panelX + 14, panelY + 106, panelW - 28, 18, Component.m_237113_("War target"));
        this.warTarget.m_94199_(64);
        this.warTarget.m_257771_(Component.m_237113_("Nation name/abbr"));
        this.warTarget.m_94194_(false);
        this.m_142416_(this.warTarget);

        // Member role assignment input
        this.memberRoleId = new EditBox(this.f_96547_, panelX + 14, panelY + 124, 90, 18, Component.m_237113_("Role id"));
        this.memberRoleId.m_94199_(16);
        this.memberRoleId.m_94194_(false);
        this.m_142416_(this.memberRoleId);

        // Role create inputs
        this.roleCreateId = new EditBox(this.f_96547_, panelX + 14, panelY + 124, 90, 18, Component.m_237113_("Role id"));
        this.roleCreateId.m_94199_(16);
        this.m_142416_(this.roleCreateId);

        this.roleCreateRank = new EditBox(this.f_96547_, panelX + 110, panelY + 124, 50, 18, Component.m_237113_("Rank"));
        this.roleCreateRank.m_94199_(6);
        // The prefilled "10" matches the fallback that Create uses when the rank text does not
        // parse.
        this.roleCreateRank.m_94144_("10");
        this.m_142416_(this.roleCreateRank);

        // Role edit inputs
        this.roleEditName = new EditBox(this.f_96547_, panelX + 14, panelY + 170, panelW - 28, 18, Component.m_237113_("Role name"));
        this.roleEditName.m_94199_(24);
        this.m_142416_(this.roleEditName);

        this.roleEditColor = new EditBox(this.f_96547_, panelX + 14, panelY + 194, 90, 18, Component.m_237113_("Color (hex)") );
        this.roleEditColor.m_94199_(8);
        this.m_142416_(this.roleEditColor);

        this.roleEditRank = new EditBox(this.f_96547_, panelX + 110, panelY + 194, 50, 18, Component.m_237113_("Rank") );
        this.roleEditRank.m_94199_(6);
        this.roleEditRank.m_94194_(false);
        this.m_142416_(this.roleEditRank);

        // Perm override inputs
        this.rolePermKey = new EditBox(this.f_96547_, panelX + 14, panelY + 218, 120, 18, Component.m_237113_("Perm id"));
        this.rolePermKey.m_94199_(64);
        this.rolePermKey.m_94194_(false);
        this.m_142416_(this.rolePermKey);

        this.rolePermValue = new EditBox(this.f_96547_, panelX + 140, panelY + 218, 70, 18, Component.m_237113_("allow/deny/default"));
        this.rolePermValue.m_94199_(16);
        this.rolePermValue.m_94194_(false);
        this.m_142416_(this.rolePermValue);

        // Category toggle inputs
        this.roleCategoryId = new EditBox(this.f_96547_, panelX + 14, panelY + 242, 120, 18, Component.m_237113_("Category id"));
        this.roleCategoryId.m_94199_(32);
        this.roleCategoryId.m_94194_(false);
        this.m_142416_(this.roleCategoryId);

        this.roleCategoryValue = new EditBox(this.f_96547_, panelX + 140, panelY + 242, 70, 18, Component.m_237113_("on/off"));
        this.roleCategoryValue.m_94199_(8);
        this.roleCategoryValue.m_94194_(false);
        this.m_142416_(this.roleCategoryValue);

        // Initial fetch of nation, outpost and claim preview state. The tabs draw from whatever
        // client state has arrived until the replies replace it and the next tick rebuilds them.
        NairNet.sendToServer(new C2SRequestNationUiStatePacket());
        NairNet.sendToServer(new C2SRequestOutpostsPacket());
        NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
        // The boxes must exist before this first build, since rebuild() toggles them; rebuild()
        // still null-checks them.
        rebuild();
    }

    /**
     * Restores the hidden button before leaving, then returns to the underlying screen instead of
     * closing outright. The superclass path runs only when either reference is null.
     */
    @Override
    public void m_7379_() {
        restoreUnderlyingNationButtonIfHidden();
        if (this.f_96541_ != null && underlying != null) {
            this.f_96541_.m_91152_(underlying);
            return;
        }
        super.m_7379_();
    }

    /**
     * Removes exactly the buttons recorded during the last build and empties the list.
     */
    private void clearDynamic() {
        for (Button b : dynamicButtons) {
            m_169411_(b);
        }
        dynamicButtons.clear();

        // Nulled so updateClaimsButtons never touches widgets that were removed or belong to
        // another tab.
        claimBtn = null;
        unclaimBtn = null;
        createOutpostBtn = null;
        convertOutpostBtn = null;

        // Claims cache state is independent of dynamic buttons
        requestClaimsMaybe(true);
    }

    /**
     * Single entry point for any visible change. Callers set their state fields first, then call
     * this. State packets sent just before it have not been answered yet, so the rebuilt view
     * shows the previous server state until a reply replaces it and m_86600_ rebuilds again.
     */
    private void rebuild() {
        // Captured before building, so the next m_86600_ compares fresh states against what this
        // build used and rebuilds once any of them changes.
        builtFrom = serverStates();
        clearDynamic();

        // A null state is the single switch between the create-nation view and the tabbed view.
        NationUiState st = NationUiState.get();
        boolean inNation = st != null;

        // Swap visible section: either create UI (no nation) or tab content
        if (createName != null) createName.m_94194_(!inNation);
        // Each box is shown only for its own tab, and only while in a nation. A builder that runs
        // next may show a box again at a new position.
        if (createAbbr != null) createAbbr.m_94194_(!inNation);
        if (outpostName != null) outpostName.m_94194_(inNation && tab == Tab.CLAIMS);

        if (diploTarget != null) diploTarget.m_94194_(inNation && tab == Tab.DIPLO);
        if (warTarget != null) warTarget.m_94194_(inNation && tab == Tab.WAR);

        // The role box on the Members tab also needs a selected member, since it belongs to that
        // member's action row.
        if (memberRoleId != null) memberRoleId.m_94194_(inNation && (tab == Tab.MEMBERS) && (selectedMemberId != null));
        if (roleCreateId != null) {
            boolean showRoles = inNation && tab == Tab.ROLES;
            roleCreateId.m_94194_(showRoles);
            roleCreateRank.m_94194_(showRoles);
            roleEditName.m_94194_(showRoles);
            roleEditColor.m_94194_(showRoles);
            roleEditRank.m_94194_(showRoles);
            rolePermKey.m_94194_(showRoles);
            rolePermValue.m_94194_(showRoles);
            roleCategoryId.m_94194_(showRoles);
            roleCategoryValue.m_94194_(showRoles);
        }

        // Shared origin for every builder. For panelY 10 it lands at y 140, below the two tab rows
        // (y 20 to 64), the name and points text at panelY+56 and +68, and the outpost name field
        // at panelY+102.
        int x = panelX + 14;
        int y = panelY + 130;
        int w = panelW - 28;

        if (!inNation) {
            // Create Nation
            Button create = Button.m_253074_(Component.m_237113_("Create Nation"), b -> {
                // The name is required after trimming. The tag is optional, and it is uppercased
                // only for checking, so the trimmed text is sent as typed.
                String name = createName.m_94155_().trim();
                String abbr = createAbbr.m_94155_().trim();
                if (name.isEmpty()) {
                    UiFeedbackState.set("Nation name required.", true, 5000L);
                    return;
                }
                // For example "ab1" checks as "AB1" and passes, "a" fails on length, and "a-b"
                // fails the pattern; an empty tag skips the check.
                if (!abbr.isEmpty()) {
                    String up = abbr.toUpperCase();
                    if (up.length() < 2 || up.length() > 5 || !up.matches("[A-Z0-9]+")) {
                        UiFeedbackState.set("Tag must be 2-5 chars (A-Z/0-9). Leave blank for auto.", true, 6000L);
                        return;
                    }
                }
                // The three follow-up requests bring back nation, outpost and preview state, and
                // their arrival switches the view to the tabs.
                NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.CREATE_NATION, name, abbr));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                NairNet.sendToServer(new C2SRequestOutpostsPacket());
                NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
            }).m_252987_(x, y, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(create));

            Button refresh = Button.m_253074_(Component.m_237113_("Refresh"), b -> NairNet.sendToServer(new C2SRequestNationUiStatePacket()))
                .m_252987_(x, y + 24, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(refresh));
            // The create view has only these two buttons, so no tab content is built.
            return;
        }

        // Already in nation: render selected tab only
        Button refresh = Button.m_253074_(Component.m_237113_("Refresh"), b -> NairNet.sendToServer(new C2SRequestNationUiStatePacket()))
            .m_252987_(x, this.f_96544_ - 30, 90, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(refresh));

        // Leave and Disband sit beside Refresh at screen height minus 30, which is 20 px above the
        // panel's bottom edge. Each click sends at once and then asks for fresh state, and the
        // view changes when the reply arrives.
        Button leave = Button.m_253074_(Component.m_237113_("Leave"), b -> {
            NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.LEAVE_NATION, null, null));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            NairNet.sendToServer(new C2SRequestOutpostsPacket());
            NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
        }).m_252987_(x + 96, this.f_96544_ - 30, 70, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(leave));

        Button disband = Button.m_253074_(Component.m_237113_("Disband"), b -> {
            NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.DISBAND_NATION, null, null));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            NairNet.sendToServer(new C2SRequestOutpostsPacket());
            NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
        }).m_252987_(x + 170, this.f_96544_ - 30, 80, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(disband));

        // Every builder receives the same st that decided inNation, so none of them sees a null
        // state.
        switch (tab) {
            case OVERVIEW -> buildOverview(st, x, y, w);
            case MEMBERS -> buildMembers(st, x, y, w);
            case ROLES -> buildRoles(st, x, y, w);
            case CLAIMS -> buildClaims(st, x, y, w);
            case DIPLO -> buildDiplo(st, x, y, w);
            case WAR -> buildWar(st, x, y, w);
        }
    }

    /**
     * Shows an applications toggle and one approve/deny pair per pending request. Approve is w-62
     * wide and Deny 58 wide on the right, leaving a 4 px gap.
     */
    private void buildOverview(NationUiState st, int x, int y, int w) {
        // The lambda reads the st captured at build time, so the value it sends is the opposite of
        // what this build showed.
        Button apps = Button.m_253074_(Component.m_237113_(st.applicationsEnabled() ? "Applications: ON" : "Applications: OFF"), b -> {
            boolean next = !st.applicationsEnabled();
            NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.TOGGLE_APPLICATIONS, next ? "true" : "false", null));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            NairNet.sendToServer(new C2SRequestOutpostsPacket());
            NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
        }).m_252987_(x, y, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(apps));

        int yy = y + 28;
        if (st.pending().isEmpty()) {
            Button none = Button.m_253074_(Component.m_237113_("No pending requests"), b -> {})
                .m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(none));
            return;
        }
        for (NationUiState.Pending p : st.pending()) {
            // Rows stop once yy passes panelY+panelH-60, which keeps them above the feedback bar
            // at panelH-54. With panelY 10 and panelH 460 the cutoff is 410, so rows from y 168
            // fit 12 pairs (168 + 11×22 = 410).
            if (yy > panelY + panelH - 60) break;

            Button approve = Button.m_253074_(Component.m_237113_("Approve " + p.playerName()), b -> {
                NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.APPROVE_JOIN, p.playerId(), null));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                NairNet.sendToServer(new C2SRequestOutpostsPacket());
                NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
            }).m_252987_(x, yy, w - 62, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(approve));

            Button deny = Button.m_253074_(Component.m_237113_("Deny"), b -> {
                NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.DENY_JOIN, p.playerId(), null));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                NairNet.sendToServer(new C2SRequestOutpostsPacket());
                NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
            }).m_252987_(x + w - 58, yy, 58, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(deny));

            yy += 22;
        }
    }

    /**
     * Lays out an applications toggle, up to five pending requests, a paged member list and, when
     * a member is selected, a row of actions for that member. Every row advances yy by 22 px.
     */
    private void buildMembers(NationUiState st, int x, int y, int w) {
        int yy = y;

        Button apps = Button.m_253074_(Component.m_237113_("Applications: " + (st.applicationsEnabled() ? "ON" : "OFF")), b -> {
            // Sends the opposite of the captured state and requests only nation state, unlike the
            // Overview toggle.
            NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.TOGGLE_APPLICATIONS, st.applicationsEnabled() ? "false" : "true", null));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
        }).m_252987_(x, yy, 140, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(apps));

        Button refresh = Button.m_253074_(Component.m_237113_("Refresh"), b -> NairNet.sendToServer(new C2SRequestNationUiStatePacket()))
            .m_252987_(x + 146, yy, 80, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(refresh));

        yy += 26;

        Button pending = Button.m_253074_(Component.m_237113_("Pending Requests (" + st.pending().size() + ")"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(pending));
        yy += 22;

        int shown = 0;
        for (NationUiState.Pending p : st.pending()) {
            // At most five pending requests are drawn here, and the rest are not reachable from
            // this tab.
            if (shown >= 5) break;
            Button row = Button.m_253074_(Component.m_237113_(p.playerName()), b -> {})
                .m_252987_(x, yy, w - 92, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(row));

            Button ok = Button.m_253074_(Component.m_237113_("Approve"), b -> {
                NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.APPROVE_JOIN, p.playerId(), null));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }).m_252987_(x + w - 90, yy, 44, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(ok));

            Button no = Button.m_253074_(Component.m_237113_("Deny"), b -> {
                NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.DENY_JOIN, p.playerId(), null));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }).m_252987_(x + w - 44, yy, 44, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(no));

            yy += 22;
            shown++;
        }

        yy += 6;

        Button members = Button.m_253074_(Component.m_237113_("Members (" + st.members().size() + ")"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(members));
        yy += 22;

        // Eight members per page. With 20 members page 2 covers indices 16 to 19, while page 3
        // starts at 24, so the index snaps back to 0. The page > 0 test keeps page 0 at 0 for an
        // empty list.
        int perPage = 8;
        int start = membersPage * perPage;
        if (start >= st.members().size() && membersPage > 0) {
            membersPage = 0;
            start = 0;
        }
        int end = Math.min(st.members().size(), start + perPage);

        for (int i = start; i < end; i++) {
            NationUiState.Member m = st.members().get(i);
            String line = m.playerName() + (m.roleId().isEmpty() ? "" : " [" + m.roleId() + "]");
            // Selecting copies the member's id, name and role into the fields and the role box
            // before rebuilding; the lambda holds the Member record from this build.
            Button row = Button.m_253074_(Component.m_237113_(line), b -> {
                selectedMemberId = m.playerId();
                selectedMemberName = m.playerName();
                if (memberRoleId != null) memberRoleId.m_94144_(m.roleId());
                rebuild();
            }).m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(row));
            yy += 22;
        }

        Button prev = Button.m_253074_(Component.m_237113_("<"), b -> {
            if (membersPage > 0) membersPage--;
            rebuild();
        }).m_252987_(x, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(prev));
        Button next = Button.m_253074_(Component.m_237113_(">"), b -> {
            membersPage++;
            rebuild();
        }).m_252987_(x + 24, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(next));

        yy += 26;

        // Selected member actions
        if (selectedMemberId != null) {
            // The label falls back to the id when no name was stored.
            Button sel = Button.m_253074_(Component.m_237113_("Selected: " + (selectedMemberName == null ? selectedMemberId : selectedMemberName)), b -> {})
                .m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(sel));
            yy += 22;

            if (memberRoleId != null) {
                // The role box is moved into this row at width 90 and shown, since rebuild() only
                // decides its visibility.
                memberRoleId.m_252865_(x);
                memberRoleId.m_253211_(yy);
                memberRoleId.m_93674_(90);
                memberRoleId.m_94194_(true);
            }

            Button assign = Button.m_253074_(Component.m_237113_("Assign"), b -> {
                // Nothing is sent when the role text is empty. The member id is read at click time
                // from the field, not from the build.
                String rid = (memberRoleId == null) ? "" : memberRoleId.m_94155_().trim();
                if (!rid.isEmpty()) {
                    NairNet.sendToServer(new C2SNationRoleActionPacket(
                        C2SNationRoleActionPacket.Action.ROLE_ASSIGN,
                        rid,
                        selectedMemberId,
                        null,
                        0
                    ));
                    NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                }
            }).m_252987_(x + 94, yy, 54, 18).m_253136_();
            dynamicButtons.add(this.m_142416_(assign));

            Button kick = Button.m_253074_(Component.m_237113_("Kick"), b -> {
                // The selection is cleared before the rebuild so the action row disappears at
                // once; the member list itself changes only when the state reply arrives.
                NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.KICK_MEMBER, selectedMemberId, null));
                selectedMemberId = null;
                selectedMemberName = null;
                if (memberRoleId != null) memberRoleId.m_94144_("");
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                rebuild();
            }).m_252987_(x + 152, yy, 54, 18).m_253136_();
            dynamicButtons.add(this.m_142416_(kick));

            Button clear = Button.m_253074_(Component.m_237113_("Clear"), b -> {
                selectedMemberId = null;
                selectedMemberName = null;
                if (memberRoleId != null) memberRoleId.m_94144_("");
                rebuild();
            }).m_252987_(x + 210, yy, 44, 18).m_253136_();
            dynamicButtons.add(this.m_142416_(clear));
        }
    }

    /**
     * Matches ids case-insensitively and returns the first hit, or null for a null state, a null
     * id or no match.
     */
    private NationUiState.RoleDef findRole(NationUiState st, String roleId) {
        if (st == null || roleId == null) return null;
        for (NationUiState.RoleDef r : st.roles()) {
            if (roleId.equalsIgnoreCase(r.id())) return r;
        }
        return null;
    }

    /**
     * Lays out a paged role list, a create row, and, when a role is found, an editor for name,
     * colour, rank, one perm override, one category toggle and deletion.
     */
    private void buildRoles(NationUiState st, int x, int y, int w) {
        int yy = y;

        // A missing selection defaults to the first role, so the editor shows whenever the nation
        // has any role.
        if (selectedRoleId == null && !st.roles().isEmpty()) {
            selectedRoleId = st.roles().get(0).id();
        }

        Button listHdr = Button.m_253074_(Component.m_237113_("Roles (" + st.roles().size() + ")"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(listHdr));
        yy += 22;

        int perPage = 7;
        int start = rolesPage * perPage;
        // Seven roles per page, with the same snap-back to page 0 as the member list.
        if (start >= st.roles().size() && rolesPage > 0) {
            rolesPage = 0;
            start = 0;
        }
        int end = Math.min(st.roles().size(), start + perPage);
        for (int i = start; i < end; i++) {
            NationUiState.RoleDef r = st.roles().get(i);
            String label = r.id() + (r.displayName().isEmpty() ? "" : " - " + r.displayName()) + " (rank " + r.rank() + ")";
            Button row = Button.m_253074_(Component.m_237113_(label), b -> {
                selectedRoleId = r.id();
                rebuild();
            }).m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(row));
            yy += 22;
        }

        Button prev = Button.m_253074_(Component.m_237113_("<"), b -> {
            // Unlike the member pager, "<" on page 0 does not rebuild at all.
            if (rolesPage > 0) { rolesPage--; rebuild(); }
        }).m_252987_(x, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(prev));
        Button next = Button.m_253074_(Component.m_237113_(">"), b -> { rolesPage++; rebuild(); })
            .m_252987_(x + 24, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(next));

        yy += 26;

        // Create role
        roleCreateId.m_252865_(x);
        // The id box sits at x and the rank box at x+94 (90 px box plus 4 px), and Create follows
        // at x+148.
        roleCreateId.m_253211_(yy);
        roleCreateId.m_94194_(true);
        roleCreateRank.m_252865_(x + 94);
        roleCreateRank.m_253211_(yy);
        roleCreateRank.m_94194_(true);

        Button create = Button.m_253074_(Component.m_237113_("Create"), b -> {
            String id = roleCreateId.m_94155_().trim();
            // A rank that does not parse becomes 10; for example "abc" sends 10, while "-3" parses
            // and is sent as -3. An empty id sends nothing.
            int rank = parseIntSafe(roleCreateRank.m_94155_().trim(), 10);
            if (!id.isEmpty()) {
                NairNet.sendToServer(new C2SNationRoleActionPacket(
                    C2SNationRoleActionPacket.Action.ROLE_CREATE,
                    id, null, null, rank
                ));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }
        }).m_252987_(x + 148, yy, 70, 18).m_253136_();
        dynamicButtons.add(this.m_142416_(create));

        yy += 26;

        // Selected role editor
        NationUiState.RoleDef sel = findRole(st, selectedRoleId);
        // With no matching role all seven editor boxes are hidden and the build stops, so none of
        // the editor buttons exist.
        if (sel == null) {
            for (EditBox box : new EditBox[]{roleEditName, roleEditColor, roleEditRank, rolePermKey, rolePermValue, roleCategoryId, roleCategoryValue}) box.m_94194_(false);
            return;
        }

        roleEditName.m_252865_(x);
        roleEditName.m_253211_(yy);
        roleEditName.m_93674_(w);
        roleEditName.m_94194_(true);
        // An empty display name shows the id instead, so Set Name sends the id as the name when
        // left unchanged.
        roleEditName.m_94144_(sel.displayName().isEmpty() ? sel.id() : sel.displayName());
        yy += 22;

        roleEditColor.m_252865_(x);
        roleEditColor.m_253211_(yy);
        roleEditColor.m_94194_(true);
        // Only the low 24 bits are shown, as six uppercase hex digits; 0xFF3366CC becomes
        // "3366CC".
        roleEditColor.m_94144_(String.format(Locale.ROOT, "%06X", sel.roleColor() & 0xFFFFFF));

        roleEditRank.m_252865_(x + 96);
        roleEditRank.m_253211_(yy);
        roleEditRank.m_94194_(true);
        roleEditRank.m_94144_(Integer.toString(sel.rank()));

        Button setName = Button.m_253074_(Component.m_237113_("Set Name"), b -> {
            // The name box text is sent untrimmed and with no client-side check.
            NairNet.sendToServer(new C2SNationRoleActionPacket(
                C2SNationRoleActionPacket.Action.ROLE_SET_NAME,
                sel.id(), null, roleEditName.m_94155_(), 0
            ));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
        }).m_252987_(x + 152, yy, 80, 18).m_253136_();
        dynamicButtons.add(this.m_142416_(setName));

        Button setColor = Button.m_253074_(Component.m_237113_("Set Color"), b -> {
            NairNet.sendToServer(new C2SNationRoleActionPacket(
                C2SNationRoleActionPacket.Action.ROLE_SET_COLOR,
                sel.id(), null, roleEditColor.m_94155_(), 0
            ));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
        }).m_252987_(x, yy + 22, 80, 18).m_253136_();
        dynamicButtons.add(this.m_142416_(setColor));

        Button setRank = Button.m_253074_(Component.m_237113_("Set Rank"), b -> {
            // A rank that does not parse re-sends the role's current rank, so bad input leaves the
            // rank as it was.
            int rnk = parseIntSafe(roleEditRank.m_94155_().trim(), sel.rank());
            NairNet.sendToServer(new C2SNationRoleActionPacket(
                C2SNationRoleActionPacket.Action.ROLE_SET_RANK,
                sel.id(), null, null, rnk
            ));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
        }).m_252987_(x + 84, yy + 22, 80, 18).m_253136_();
        dynamicButtons.add(this.m_142416_(setRank));

        yy += 46;

        // Perm override editor
        Button permHdr = Button.m_253074_(Component.m_237113_("Perm override"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(permHdr));
        yy += 22;

        rolePermKey.m_252865_(x);
        rolePermKey.m_253211_(yy);
        rolePermKey.m_94194_(true);

        rolePermValue.m_252865_(x + 124);
        rolePermValue.m_253211_(yy);
        rolePermValue.m_94194_(true);

        Button setPerm = Button.m_253074_(Component.m_237113_("Set"), b -> {
            String k = rolePermKey.m_94155_().trim();
            String v = rolePermValue.m_94155_().trim();
            // The override key is required, and the value is passed on as typed after trimming.
            if (!k.isEmpty()) {
                NairNet.sendToServer(new C2SNationRoleActionPacket(
                    C2SNationRoleActionPacket.Action.ROLE_PERM,
                    sel.id(), k, v, 0
                ));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }
        }).m_252987_(x + 200, yy, 40, 18).m_253136_();
        dynamicButtons.add(this.m_142416_(setPerm));

        yy += 24;

        // Category editor
        Button catHdr = Button.m_253074_(Component.m_237113_("Category toggle"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(catHdr));
        yy += 22;

        roleCategoryId.m_252865_(x);
        roleCategoryId.m_253211_(yy);
        roleCategoryId.m_94194_(true);

        roleCategoryValue.m_252865_(x + 124);
        roleCategoryValue.m_253211_(yy);
        roleCategoryValue.m_94194_(true);

        Button setCat = Button.m_253074_(Component.m_237113_("Set"), b -> {
            String k = roleCategoryId.m_94155_().trim();
            String v = roleCategoryValue.m_94155_().trim();
            // Same rule as the perm override: the category id is required and the value is sent
            // even when empty.
            if (!k.isEmpty()) {
                NairNet.sendToServer(new C2SNationRoleActionPacket(
                    C2SNationRoleActionPacket.Action.ROLE_CATEGORY,
                    sel.id(), k, v, 0
                ));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }
        }).m_252987_(x + 200, yy, 40, 18).m_253136_();
        dynamicButtons.add(this.m_142416_(setCat));

        yy += 24;

        Button del = Button.m_253074_(Component.m_237113_("Delete Role"), b -> {
            NairNet.sendToServer(new C2SNationRoleActionPacket(
                C2SNationRoleActionPacket.Action.ROLE_DELETE,
                sel.id(), null, null, 0
            ));
            // Clearing the selection means the rebuild, still using the old state, defaults to the
            // first listed role until the reply arrives.
            selectedRoleId = null;
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            rebuild();
        }).m_252987_(x, yy, 90, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(del));
    }

    /**
     * Sets labels, enabled flags and tooltips of the four claim buttons from ClaimPreviewState and
     * the outpost name box. It does nothing outside the claims tab, and m_86600_ calls it every
     * tick on that tab, so typing a name takes effect on the next tick.
     */
    private void updateClaimsButtons() {
        if (tab != Tab.CLAIMS) return;

        ClaimPreviewState st = ClaimPreviewState.get();

        boolean canClaim = false;
        boolean canUnclaim = false;
        boolean canCreateOutpost = false;
        boolean canConvertOutpost = false;

        String hint = null;
        if (st != null) {
            // Claiming and outpost creation need an unclaimed chunk, while unclaiming and
            // conversion need one owned by us; OWNED_BY_OTHER leaves all four disabled. For
            // example UNCLAIMED with eligibleRegularClaim true enables only the claim button, plus
            // outpost creation when that flag is also set.
            canClaim = st.eligibleRegularClaim() && st.status() == ClaimPreviewState.Status.UNCLAIMED;
            canUnclaim = st.status() == ClaimPreviewState.Status.OWNED_BY_US;
            canCreateOutpost = st.eligibleOutpostCreate() && st.status() == ClaimPreviewState.Status.UNCLAIMED;
            canConvertOutpost = st.eligibleOutpostConvert() && st.status() == ClaimPreviewState.Status.OWNED_BY_US;
            hint = st.hint();
        }

        // Button labels (cost-aware)
        if (st != null) {
            // Costs come from the preview; without one the labels drop the cost, which also
            // replaces the fixed numbers set in buildClaims.
            if (claimBtn != null) claimBtn.m_93666_(Component.m_237113_("Buy claim (" + st.regularCost() + ")"));
            if (createOutpostBtn != null) createOutpostBtn.m_93666_(Component.m_237113_("Create outpost (" + st.outpostCreateCost() + ")"));
            if (convertOutpostBtn != null) convertOutpostBtn.m_93666_(Component.m_237113_("Convert to outpost (" + st.outpostConvertCost() + ")"));
        } else {
            if (claimBtn != null) claimBtn.m_93666_(Component.m_237113_("Buy claim"));
            if (createOutpostBtn != null) createOutpostBtn.m_93666_(Component.m_237113_("Create outpost"));
            if (convertOutpostBtn != null) convertOutpostBtn.m_93666_(Component.m_237113_("Convert to outpost"));
        }

        // The name is read fresh on each call, so clearing the box disables both outpost buttons
        // by the next tick.
        String name = outpostName == null ? "" : outpostName.m_94155_().trim();
        boolean hasName = !name.isEmpty();

        if (claimBtn != null) {
            claimBtn.f_93623_ = canClaim;
            claimBtn.m_257544_(canClaim ? null : Tooltip.m_257550_(Component.m_237113_(hint == null ? "Not eligible to claim here." : hint)));
        }
        if (unclaimBtn != null) {
            unclaimBtn.f_93623_ = canUnclaim;
            unclaimBtn.m_257544_(canUnclaim ? null : Tooltip.m_257550_(Component.m_237113_("You can only unclaim your own chunk.")));
        }
        if (createOutpostBtn != null) {
            // A missing name takes precedence in the tooltip; only with a name does the server
            // hint, or a default text, explain ineligibility.
            createOutpostBtn.f_93623_ = canCreateOutpost && hasName;
            if (!hasName) {
                createOutpostBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Enter an outpost name first.")));
            } else {
                createOutpostBtn.m_257544_(canCreateOutpost ? null : Tooltip.m_257550_(Component.m_237113_(hint == null ? "Not eligible to create outpost here." : hint)));
            }
        }
        if (convertOutpostBtn != null) {
            convertOutpostBtn.f_93623_ = canConvertOutpost && hasName;
            if (!hasName) {
                convertOutpostBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Enter an outpost name first.")));
            } else {
                convertOutpostBtn.m_257544_(canConvertOutpost ? null : Tooltip.m_257550_(Component.m_237113_(hint == null ? "Not eligible to convert here." : hint)));
            }
        }
    }

    private void buildClaims(NationUiState st, int x, int y, int w) {
        // Each build asks for a fresh preview; the buttons' real state is set by
        // updateClaimsButtons once it arrives.
        NairNet.sendToServer(new C2SRequestClaimPreviewPacket());

        // Every claim action sends its packet and then requests nation, outpost and preview state
        // so cost, points and ownership refresh together.
        claimBtn = Button.m_253074_(Component.m_237113_("Claim this chunk"), b -> {
            NairNet.sendToServer(new C2SClaimOutpostActionPacket(C2SClaimOutpostActionPacket.Action.CLAIM_BUY, null));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            NairNet.sendToServer(new C2SRequestOutpostsPacket());
            NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
        }).m_252987_(x, y, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(claimBtn));

        unclaimBtn = Button.m_253074_(Component.m_237113_("Unclaim this chunk"), b -> {
            NairNet.sendToServer(new C2SClaimOutpostActionPacket(C2SClaimOutpostActionPacket.Action.UNCLAIM, null));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            NairNet.sendToServer(new C2SRequestOutpostsPacket());
            NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
        }).m_252987_(x, y + 24, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(unclaimBtn));

        int yy = y + 52;

        // Outpost controls
        createOutpostBtn = Button.m_253074_(Component.m_237113_("Create outpost (150)"), b -> {
            // The button is active only with a non-empty name, so the trimmed name sent here is
            // normally non-empty.
            String name = outpostName == null ? "" : outpostName.m_94155_().trim();
            NairNet.sendToServer(new C2SClaimOutpostActionPacket(C2SClaimOutpostActionPacket.Action.OUTPOST_CREATE, name));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            NairNet.sendToServer(new C2SRequestOutpostsPacket());
            NairNet.sendToServer(new C2SRequestClaimPreviewPacket());

        }).m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(createOutpostBtn));

        convertOutpostBtn = Button.m_253074_(Component.m_237113_("Convert to outpost (50)"), b -> {
            String name = outpostName == null ? "" : outpostName.m_94155_().trim();
            NairNet.sendToServer(new C2SClaimOutpostActionPacket(C2SClaimOutpostActionPacket.Action.OUTPOST_CONVERT, name));
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            NairNet.sendToServer(new C2SRequestOutpostsPacket());
            NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
        }).m_252987_(x, yy + 24, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(convertOutpostBtn));

        // Ship UI open (the server decides whether it can be opened)
        Button shipUi = Button.m_253074_(Component.m_237113_("Ship UI (current ship)"), b -> {
            // Only the packet is sent; nothing on this screen changes.
            NairNet.sendToServer(new C2SOpenShipControlPacket());
        }).m_252987_(x, yy + 48, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(shipUi));

        yy += 76;

        // Outposts list (paged)
        List<OutpostUiState.OutpostEntry> ops = OutpostUiState.get();
        // Five outposts per page, with the page count rounded up and at least 1. For 12 outposts
        // (12+4)/5 = 3 pages, and a page index left at 3 or beyond after the list shrinks resets
        // to 0.
        int pageSize = 5;
        int pages = Math.max(1, (ops.size() + pageSize - 1) / pageSize);
        if (outpostPage >= pages) outpostPage = 0;

        Button prev = Button.m_253074_(Component.m_237113_("<"), b -> {
            // This pager wraps in both directions, so "<" on page 0 of 3 goes to page 2; the page
            // count is fixed when the lambda is built.
            outpostPage = (outpostPage - 1 + pages) % pages;
            rebuild();
        }).m_252987_(x, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(prev));

        Button next = Button.m_253074_(Component.m_237113_(">"), b -> {
            outpostPage = (outpostPage + 1) % pages;
            rebuild();
        }).m_252987_(x + 24, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(next));

        Button refresh = Button.m_253074_(Component.m_237113_("Refresh outposts"), b -> NairNet.sendToServer(new C2SRequestOutpostsPacket()))
            .m_252987_(x + 48, yy, w - 48, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(refresh));

        yy += 24;
        // With no outposts the list stops here, so the perms editor stays hidden even when an
        // outpost is still selected.
        if (ops.isEmpty()) {
            Button none = Button.m_253074_(Component.m_237113_("No outposts"), b -> {})
                .m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(none));
            updateClaimsButtons();
            return;
        }

        // Row widths: teleport takes what is left after Set (58), Cap (50), Perms (56) and three 4
        // px gaps, which comes to 176 px.
        int start = outpostPage * pageSize;
        // Page indices are kept in range above, so start never passes the list size here.
        int end = Math.min(ops.size(), start + pageSize);
        for (int i = start; i < end; i++) {
            OutpostUiState.OutpostEntry e = ops.get(i);
            String label = e.name() + " @ " + e.chunkX() + "," + e.chunkZ();

            // With w = 252 the teleport button is 76 px, followed by Set at x+80, Cap at x+142 and
            // Perms at x+196, ending at x+252.
            int tpW = w - 176;
            // Teleport sends only the outpost name and requests no refresh.
            Button tp = Button.m_253074_(Component.m_237113_("TP " + label), b -> NairNet.sendToServer(new C2SClaimOutpostActionPacket(C2SClaimOutpostActionPacket.Action.OUTPOST_TP, e.name())))
                .m_252987_(x, yy, tpW, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(tp));

            Button set = Button.m_253074_(Component.m_237113_("Set"), b -> {
                NairNet.sendToServer(new C2SClaimOutpostActionPacket(C2SClaimOutpostActionPacket.Action.OUTPOST_SET_TP, e.name()));
                NairNet.sendToServer(new C2SRequestOutpostsPacket());
                NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
            }).m_252987_(x + tpW + 4, yy, 58, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(set));

            Button cap = Button.m_253074_(Component.m_237113_(e.isCapital() ? "Cap" : "Set Cap"), b -> {
                NairNet.sendToServer(new C2SClaimOutpostActionPacket(C2SClaimOutpostActionPacket.Action.OUTPOST_SET_CAPITAL, e.name()));
                NairNet.sendToServer(new C2SRequestOutpostsPacket());
                NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
            }).m_252987_(x + tpW + 4 + 58 + 4, yy, 50, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(cap));

            Button perms = Button.m_253074_(Component.m_237113_("Perms"), b -> {
                // Copies the entry's whitelist flag and allowed roles into the local editor state
                // and starts at its first page; a null role list leaves the set empty.
                selectedOutpostName = e.name();
                selectedOutpostWhitelist = e.whitelistEnabled();
                selectedOutpostRoles.clear();
                if (e.allowedRoleIds() != null) selectedOutpostRoles.addAll(e.allowedRoleIds());
                outpostPermsPage = 0;
                rebuild();
            }).m_252987_(x + tpW + 4 + 58 + 4 + 50 + 4, yy, 56, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(perms));

            yy += 22;
        }

        // Selected outpost perms editor
        if (selectedOutpostName != null) {
            // The editor works on the local copies, so toggles show immediately without waiting
            // for OutpostUiState.
            yy += 6;
            Button title = Button.m_253074_(Component.m_237113_("Outpost Perms: " + selectedOutpostName), b -> {})
                .m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(title));
            yy += 22;

            Button wl = Button.m_253074_(Component.m_237113_("Whitelist: " + (selectedOutpostWhitelist ? "ON" : "OFF")), b -> {
                // The flag flips locally and the full current role set is sent with it.
                selectedOutpostWhitelist = !selectedOutpostWhitelist;
                NairNet.sendToServer(new C2SOutpostPermsPacket(selectedOutpostName, selectedOutpostWhitelist, new HashSet<>(selectedOutpostRoles)));
                NairNet.sendToServer(new C2SRequestOutpostsPacket());
                rebuild();
            }).m_252987_(x, yy, 120, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(wl));

            Button close = Button.m_253074_(Component.m_237113_("Close"), b -> {
                selectedOutpostName = null;
                selectedOutpostRoles.clear();
                rebuild();
            }).m_252987_(x + 124, yy, 60, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(close));
            yy += 24;

            // Role toggles (page)
            List<NationUiState.RoleDef> roles = st.roles();
            // Six roles per page, counted after skipping null and built-in entries. On page 1 the
            // first six listed roles are skipped and the next six drawn; a page past the end draws
            // none and does not reset.
            int startIdx = outpostPermsPage * 6;
            int seen = 0;
            int drawn = 0;
            // Null entries and the built-in ids outsider, ally and enemy are never listed.
            for (NationUiState.RoleDef r : roles) {
                if (r == null) continue;
                String rid = r.id();
                // hide built-ins
                if ("outsider".equals(rid) || "ally".equals(rid) || "enemy".equals(rid)) continue;
                // seen counts only listed roles, so the start index refers to positions in the
                // filtered list, not in st.roles().
                if (seen < startIdx) { seen++; continue; }
                if (drawn >= 6) break;
                boolean allowed = selectedOutpostRoles.contains(rid);
                String label = (allowed ? "[x] " : "[ ] ") + (r.displayName().isEmpty() ? r.id() : r.displayName());
                Button tog = Button.m_253074_(Component.m_237113_(label), b -> {
                    if (selectedOutpostRoles.contains(rid)) selectedOutpostRoles.remove(rid);
                    else selectedOutpostRoles.add(rid);
                    // A copy of the set goes into the packet, so later toggles do not change the
                    // set it holds.
                    NairNet.sendToServer(new C2SOutpostPermsPacket(selectedOutpostName, selectedOutpostWhitelist, new HashSet<>(selectedOutpostRoles)));
                    NairNet.sendToServer(new C2SRequestOutpostsPacket());
                    rebuild();
                }).m_252987_(x, yy, w, 20).m_253136_();
                dynamicButtons.add(this.m_142416_(tog));
                yy += 22;
                drawn++;
                seen++;
            }

            Button pprev = Button.m_253074_(Component.m_237113_("<"), b -> {
                // "<" stops at page 0 but still rebuilds.
                if (outpostPermsPage > 0) outpostPermsPage--;
                rebuild();
            }).m_252987_(x, yy, 20, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(pprev));
            Button pnext = Button.m_253074_(Component.m_237113_(">"), b -> {
                outpostPermsPage++;
                rebuild();
            }).m_252987_(x + 24, yy, 20, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(pnext));
        }

        updateClaimsButtons();
    }

    /**
     * Lays out a full-width target box and request buttons, up to four incoming ally requests,
     * then paged ally and enemy lists whose rows copy a nation into the target box.
     */
    private void buildDiplo(NationUiState st, int x, int y, int w) {
        int yy = y;

        diploTarget.m_252865_(x);
        diploTarget.m_253211_(yy);
        diploTarget.m_93674_(w);
        diploTarget.m_94194_(true);
        yy += 22;

        // Both buttons are w/2-2 wide, 124 px for w = 252, with the second starting at x+128; each
        // sends the trimmed target only when non-empty.
        Button req = Button.m_253074_(Component.m_237113_("Request Ally"), b -> {
            String t = diploTarget.m_94155_().trim();
            if (!t.isEmpty()) {
                NairNet.sendToServer(new C2SDiplomacyActionPacket(C2SDiplomacyActionPacket.Action.REQUEST_ALLY, t));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }
        }).m_252987_(x, yy, w / 2 - 2, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(req));

        Button enemy = Button.m_253074_(Component.m_237113_("Mark Enemy"), b -> {
            String t = diploTarget.m_94155_().trim();
            if (!t.isEmpty()) {
                NairNet.sendToServer(new C2SDiplomacyActionPacket(C2SDiplomacyActionPacket.Action.SET_ENEMY, t));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }
        }).m_252987_(x + w / 2 + 2, yy, w / 2 - 2, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(enemy));

        yy += 26;

        Button info = Button.m_253074_(Component.m_237113_("Note: during war, opposite-side nations are treated as enemies automatically."), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(info));

        yy += 26;

        // Incoming ally requests (respond here)
        if (st.pendingAllyRequests() != null && !st.pendingAllyRequests().isEmpty()) {
            // The block is skipped for a null or empty list, so it costs no vertical space then.
            Button hdr = Button.m_253074_(Component.m_237113_("Incoming ally requests (" + st.pendingAllyRequests().size() + ")"), b -> {})
                .m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(hdr));
            yy += 22;

            // At most four requests are shown, with no paging; rows are placed by index and yy is
            // advanced once after the loop by 22 px per row plus 10.
            int max = Math.min(4, st.pendingAllyRequests().size());
            for (int i = 0; i < max; i++) {
                NationUiState.NationRef r = st.pendingAllyRequests().get(i);
                int rowY = yy + i * 22;

                Button accept = Button.m_253074_(Component.m_237113_("Accept " + safeNation(r)), b -> {
                    NairNet.sendToServer(new C2SDiplomacyActionPacket(C2SDiplomacyActionPacket.Action.ACCEPT_ALLY, r.nationId()));
                    NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                }).m_252987_(x, rowY, w / 2 - 2, 20).m_253136_();
                dynamicButtons.add(this.m_142416_(accept));

                Button deny = Button.m_253074_(Component.m_237113_("Deny"), b -> {
                    NairNet.sendToServer(new C2SDiplomacyActionPacket(C2SDiplomacyActionPacket.Action.DENY_ALLY, r.nationId()));
                    NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                }).m_252987_(x + w / 2 + 2, rowY, w / 2 - 2, 20).m_253136_();
                dynamicButtons.add(this.m_142416_(deny));
            }
            yy += max * 22 + 10;
        }

        // Null lists become empty ones, so the sizes and loops below need no null checks.
        List<NationUiState.NationRef> allies = st.allies() == null ? List.of() : st.allies();
        List<NationUiState.NationRef> enemies = st.enemies() == null ? List.of() : st.enemies();

        int perPage = 6;

        // Allies list
        Button aHdr = Button.m_253074_(Component.m_237113_("Allies (" + allies.size() + ")"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(aHdr));
        yy += 22;

        // Six per page with the usual snap-back; rows are placed by offset from the page start.
        int aStart = diploAlliesPage * perPage;
        if (aStart >= allies.size() && diploAlliesPage > 0) { diploAlliesPage = 0; aStart = 0; }
        int aEnd = Math.min(allies.size(), aStart + perPage);
        for (int i = aStart; i < aEnd; i++) {
            NationUiState.NationRef r = allies.get(i);
            int rowY = yy + (i - aStart) * 22;

            Button row = Button.m_253074_(Component.m_237113_(safeNation(r)), b -> {
                // Only the target box changes; no packet is sent.
                diploTarget.m_94144_((r.abbr() != null && !r.abbr().isEmpty()) ? r.abbr() : r.name());
            }).m_252987_(x, rowY, w - 88, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(row));

            Button rm = Button.m_253074_(Component.m_237113_("Remove"), b -> {
                NairNet.sendToServer(new C2SDiplomacyActionPacket(C2SDiplomacyActionPacket.Action.REMOVE_ALLY, r.nationId()));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }).m_252987_(x + w - 86, rowY, 86, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(rm));
        }
        // yy advances by at least one row, so an empty list still leaves a 22 px gap before its
        // pager.
        yy += Math.max(1, aEnd - aStart) * 22;

        Button aprev = Button.m_253074_(Component.m_237113_("<"), b -> { if (diploAlliesPage > 0) { diploAlliesPage--; rebuild(); } })
            .m_252987_(x, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(aprev));
        Button anext = Button.m_253074_(Component.m_237113_(">"), b -> { diploAlliesPage++; rebuild(); })
            .m_252987_(x + 24, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(anext));
        yy += 30;

        // Enemies list
        Button eHdr = Button.m_253074_(Component.m_237113_("Enemies (" + enemies.size() + ")"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(eHdr));
        yy += 22;

        // The enemy list follows the same paging and row layout as the ally list, with Clear in
        // place of Remove.
        int eStart = diploEnemiesPage * perPage;
        if (eStart >= enemies.size() && diploEnemiesPage > 0) { diploEnemiesPage = 0; eStart = 0; }
        int eEnd = Math.min(enemies.size(), eStart + perPage);
        for (int i = eStart; i < eEnd; i++) {
            NationUiState.NationRef r = enemies.get(i);
            int rowY = yy + (i - eStart) * 22;

            Button row = Button.m_253074_(Component.m_237113_(safeNation(r)), b -> {
                diploTarget.m_94144_((r.abbr() != null && !r.abbr().isEmpty()) ? r.abbr() : r.name());
            }).m_252987_(x, rowY, w - 88, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(row));

            Button ce = Button.m_253074_(Component.m_237113_("Clear"), b -> {
                NairNet.sendToServer(new C2SDiplomacyActionPacket(C2SDiplomacyActionPacket.Action.CLEAR_ENEMY, r.nationId()));
                NairNet.sendToServer(new C2SRequestNationUiStatePacket());
            }).m_252987_(x + w - 86, rowY, 86, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(ce));
        }
        yy += Math.max(1, eEnd - eStart) * 22;

        Button eprev = Button.m_253074_(Component.m_237113_("<"), b -> { if (diploEnemiesPage > 0) { diploEnemiesPage--; rebuild(); } })
            .m_252987_(x, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(eprev));
        Button enext = Button.m_253074_(Component.m_237113_(">"), b -> { diploEnemiesPage++; rebuild(); })
            .m_252987_(x + 24, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(enext));
    }

    /**
     * With no war this builds the declare controls and, in pick mode, a filtered nation directory;
     * during a war it shows status, timestamps and both sides, each paged six at a time.
     */
    private void buildWar(NationUiState st, int x, int y, int w) {
        // Request fresh war data when tab opened
        NairNet.sendToServer(new C2SRequestWarStatePacket());
        // Both requests go out on every War build, in addition to the periodic war request from
        // m_86600_.
        NairNet.sendToServer(new C2SRequestNationDirectoryPacket());

        WarUiState war = WarUiState.get();

        int yy = y;

        // Feedback line
        String fb = UiFeedbackState.getMessage();
        // A non-null feedback message is repeated at the top of this tab, on top of the bar render
        // draws.
        if (fb != null) {
            Button msg = Button.m_253074_(Component.m_237113_(fb), b -> {}).m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(msg));
            yy += 24;
        }

        // Cost
        int cost = (war == null) ? 0 : war.declareCost();

        // Only the absence of a WarUiState chooses the declare view; the cost label appears only
        // when the cost is positive.
        if (war == null) {
            // No active war: show declare UI
            warTarget.m_252865_(x);
            warTarget.m_253211_(yy);
            warTarget.m_93674_(w);
            warTarget.m_94194_(true);
            yy += 22;

            Button declare = Button.m_253074_(Component.m_237113_("Declare War" + (cost > 0 ? (" (" + cost + ")") : "")), b -> {
                String t = warTarget.m_94155_().trim();
                // A non-empty target declares war and refreshes war and nation state; an empty one
                // opens the nation list instead.
                if (!t.isEmpty()) {
                    NairNet.sendToServer(new C2SWarDeclarePacket(t));
                    NairNet.sendToServer(new C2SRequestWarStatePacket());
                    NairNet.sendToServer(new C2SRequestNationUiStatePacket());
                } else {
                    warPickMode = true;
                    rebuild();
                }
            }).m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(declare));
            yy += 24;

            // The label reflects the mode at build time, and each click rebuilds to show or hide
            // the list.
            Button pick = Button.m_253074_(Component.m_237113_(warPickMode ? "Hide Nation List" : "Pick Target"), b -> {
                warPickMode = !warPickMode;
                rebuild();
            }).m_252987_(x, yy, 110, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(pick));

            Button refresh = Button.m_253074_(Component.m_237113_("Refresh"), b -> {
                NairNet.sendToServer(new C2SRequestWarStatePacket());
                NairNet.sendToServer(new C2SRequestNationDirectoryPacket());
            }).m_252987_(x + 116, yy, 90, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(refresh));
            yy += 26;

            if (warPickMode) {
                List<NationDirectoryState.NationEntry> dir = NationDirectoryState.get();
                List<NationDirectoryState.NationEntry> filtered = new ArrayList<>();
                // Matching is a case-insensitive substring test on name or abbreviation, and an
                // empty query lists every nation; "ire" matches a name such as "Empire". The
                // filter is applied only at build time, so typing does not refilter until
                // something rebuilds.
                String q = warTarget.m_94155_().trim().toLowerCase(Locale.ROOT);
                for (var e : dir) {
                    if (q.isEmpty()
                        || e.name().toLowerCase(Locale.ROOT).contains(q)
                        || e.abbr().toLowerCase(Locale.ROOT).contains(q)) {
                        filtered.add(e);
                    }
                }

                int perPage = 6;
                int start = warDirectoryPage * perPage;
                // Six per page over the filtered list, so narrowing the query can push the page
                // past the end and reset it to 0.
                if (start >= filtered.size() && warDirectoryPage > 0) { warDirectoryPage = 0; start = 0; }
                int end = Math.min(filtered.size(), start + perPage);

                for (int i = start; i < end; i++) {
                    var e = filtered.get(i);
                    String label = e.name() + (e.abbr().isEmpty() ? "" : (" [" + e.abbr() + "]"));
                    Button row = Button.m_253074_(Component.m_237113_(label), b -> {
                        // Picking a row writes the abbreviation, or the name when there is none,
                        // into the box, which then also acts as the filter on the next rebuild.
                        warTarget.m_94144_(e.abbr().isEmpty() ? e.name() : e.abbr());
                    }).m_252987_(x, yy, w, 20).m_253136_();
                    dynamicButtons.add(this.m_142416_(row));
                    yy += 22;
                }

                Button pprev = Button.m_253074_(Component.m_237113_("<"), b -> { if (warDirectoryPage > 0) warDirectoryPage--; rebuild(); })
                    .m_252987_(x, yy, 20, 20).m_253136_();
                dynamicButtons.add(this.m_142416_(pprev));
                Button pnext = Button.m_253074_(Component.m_237113_(">"), b -> { warDirectoryPage++; rebuild(); })
                    .m_252987_(x + 24, yy, 20, 20).m_253136_();
                dynamicButtons.add(this.m_142416_(pnext));
            }
            return;
        }

        // Active war: show sides + surrender
        Button refresh = Button.m_253074_(Component.m_237113_("Refresh"), b -> NairNet.sendToServer(new C2SRequestWarStatePacket()))
            .m_252987_(x, yy, 90, 20).m_253136_();
        // In a war, Refresh asks only for war state.
        dynamicButtons.add(this.m_142416_(refresh));

        // Surrender sends on one click and then requests war and nation state, so the declare view
        // returns once the war state is cleared.
        Button surrender = Button.m_253074_(Component.m_237113_("Surrender"), b -> {
            NairNet.sendToServer(new C2SNationUiActionPacket(C2SNationUiActionPacket.Action.WAR_SURRENDER, null, null));
            NairNet.sendToServer(new C2SRequestWarStatePacket());
            NairNet.sendToServer(new C2SRequestNationUiStatePacket());
        }).m_252987_(x + 96, yy, 90, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(surrender));

        yy += 26;

        // Status and side are drawn with their own string forms.
        Button meta = Button.m_253074_(Component.m_237113_("Status: " + war.status() + " | Side: " + war.selfSide()), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(meta));
        yy += 22;

        // Timestamps
        Button time = Button.m_253074_(Component.m_237113_("Created: " + formatEpochMs(war.createdAtMs()) + " | Started: " + formatEpochMs(war.startedAtMs())), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(time));
        yy += 22;

        // Sides
        int perSide = 6;

        // Side A lists six nations per page with the usual snap-back; its rows are labels with no
        // action.
        Button sideALabel = Button.m_253074_(Component.m_237113_("Side A (" + war.sideA().size() + ")"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(sideALabel));
        yy += 22;

        int aStart = warSidePageA * perSide;
        if (aStart >= war.sideA().size() && warSidePageA > 0) { warSidePageA = 0; aStart = 0; }
        int aEnd = Math.min(war.sideA().size(), aStart + perSide);

        for (int i = aStart; i < aEnd; i++) {
            var n = war.sideA().get(i);
            Button row = Button.m_253074_(Component.m_237113_(n.name() + (n.abbr().isEmpty() ? "" : (" [" + n.abbr() + "]"))), b -> {})
                .m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(row));
            yy += 22;
        }

        Button aprev = Button.m_253074_(Component.m_237113_("<"), b -> { if (warSidePageA > 0) { warSidePageA--; rebuild(); } })
            .m_252987_(x, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(aprev));
        Button anext = Button.m_253074_(Component.m_237113_(">"), b -> { warSidePageA++; rebuild(); })
            .m_252987_(x + 24, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(anext));

        yy += 28;

        Button sideBLabel = Button.m_253074_(Component.m_237113_("Side B (" + war.sideB().size() + ")"), b -> {})
            .m_252987_(x, yy, w, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(sideBLabel));
        yy += 22;

        int bStart = warSidePageB * perSide;
        // Side B is paged independently of side A.
        if (bStart >= war.sideB().size() && warSidePageB > 0) { warSidePageB = 0; bStart = 0; }
        int bEnd = Math.min(war.sideB().size(), bStart + perSide);

        for (int i = bStart; i < bEnd; i++) {
            var n = war.sideB().get(i);
            Button row = Button.m_253074_(Component.m_237113_(n.name() + (n.abbr().isEmpty() ? "" : (" [" + n.abbr() + "]"))), b -> {})
                .m_252987_(x, yy, w, 20).m_253136_();
            dynamicButtons.add(this.m_142416_(row));
            yy += 22;
        }

        Button bprev = Button.m_253074_(Component.m_237113_("<"), b -> { if (warSidePageB > 0) { warSidePageB--; rebuild(); } })
            .m_252987_(x, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(bprev));
        Button bnext = Button.m_253074_(Component.m_237113_(">"), b -> { warSidePageB++; rebuild(); })
            .m_252987_(x + 24, yy, 20, 20).m_253136_();
        dynamicButtons.add(this.m_142416_(bnext));
    }

    /**
     * Arrays.asList is used because it accepts null elements, and both NationUiState.get() and
     * WarUiState.get() can be null here. List.equals then compares the four states element by
     * element.
     */
    private static List<Object> serverStates() {
        return Arrays.asList(NationUiState.get(), OutpostUiState.get(), WarUiState.get(), NationDirectoryState.get());
    }

    /**
     * Runs per tick and does the periodic work: rebuilding after server state changes, counting
     * down cooldowns, re-requesting claims, war state and the claim preview, and refreshing the
     * claim buttons.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // This check is what turns an arriving reply into a visible change; without it, actions
        // would show their results only on the next click.
        if (!serverStates().equals(builtFrom)) rebuild();
        if (this.createName != null) this.createName.m_94120_();
        if (this.createAbbr != null) this.createAbbr.m_94120_();

        // The same counter is also counted down in m_88315_, so it runs out sooner than 40 calls
        // of this method alone.
        if (claimsCooldownTicks > 0) claimsCooldownTicks--;

        // Keep claims cache fresh
        requestClaimsMaybe(false);

        // The counter must pass 40, so on the WAR tab one war state request goes out every 41
        // calls.
        if (tab == Tab.WAR) {
            warRefreshTicks++;
            if (warRefreshTicks > 40) { // ~2s
                warRefreshTicks = 0;
                NairNet.sendToServer(new C2SRequestWarStatePacket());
            }
        } else {
            warRefreshTicks = 0;
        }
        if (this.outpostName != null) this.outpostName.m_94120_();
        if (this.roleCreateId != null) this.roleCreateId.m_94120_();
        if (this.roleCreateRank != null) this.roleCreateRank.m_94120_();
        if (this.roleEditName != null) this.roleEditName.m_94120_();
        if (this.roleEditColor != null) this.roleEditColor.m_94120_();
        if (this.roleEditRank != null) this.roleEditRank.m_94120_();

        // Preview refresh runs only on the claims tab and only while a player is present.
        if (tab == Tab.CLAIMS && this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            if (previewCooldownTicks > 0) previewCooldownTicks--;

            String dim = this.f_96541_.f_91074_.m_9236_().m_46472_().m_135782_().toString();
            int cx = this.f_96541_.f_91074_.m_146902_().f_45578_;
            int cz = this.f_96541_.f_91074_.m_146902_().f_45579_;
            // Moving to another chunk or dimension requests a preview at once. Otherwise the 20
            // reset means one request every 20 calls while standing still.
            boolean moved = !dim.equals(lastPreviewDim) || cx != lastPreviewChunkX || cz != lastPreviewChunkZ;

            if (moved || previewCooldownTicks == 0) {
                lastPreviewDim = dim;
                lastPreviewChunkX = cx;
                lastPreviewChunkZ = cz;
                previewCooldownTicks = 20; // 1s
                NairNet.sendToServer(new C2SRequestClaimPreviewPacket());
            }

            // Called every tick so the claim buttons follow both new previews and edits to the
            // outpost name.
            updateClaimsButtons();
        }
    }

    /**
     * Draws, in order, the underlying screen or default background, the translucent panel, the
     * feedback bar, the mini-map, header text, the claims preview or war text, and finally the
     * widgets.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing the underlying screen first leaves it visible around the panel.
        if (underlying != null) {
            underlying.m_88315_(graphics, mouseX, mouseY, partialTick);
        } else {
            this.m_280273_(graphics);
        }

        // The title sits at panelY+4, above the first tab row at panelY+10.
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xAA101522);
        graphics.m_280488_(this.f_96547_, "Nation", panelX + 14, panelY + 4, 0xFFFFFF);

        // Feedback line (bottom of panel)
        String fb = UiFeedbackState.getMessage();
        // Blank messages draw nothing; the bar is 14 px tall and starts 54 px above the panel
        // bottom.
        if (fb != null && !fb.isBlank()) {
            int bx0 = panelX + 12;
            int bx1 = panelX + panelW - 12;
            int by0 = panelY + panelH - 54;
            int by1 = by0 + 14;
            int bg = UiFeedbackState.isError() ? 0xAA3A0D0D : 0xAA0D3A14;
            graphics.m_280509_(bx0, by0, bx1, by1, bg);
            int txt = UiFeedbackState.isError() ? 0xFFEEEEEE : 0xFFEEEEEE;
            // Messages over 52 characters keep their first 51 and gain an ellipsis, so a
            // 60-character message is drawn as 52.
            String clipped = fb.length() > 52 ? (fb.substring(0, 51) + "\u2026") : fb;
            graphics.m_280488_(this.f_96547_, clipped, bx0 + 4, by0 + 3, txt);
        }

        // Tiny claims mini-map (approx +/- claimsRadius chunks)
        renderClaimsMiniMap(graphics, panelX + panelW - 14 - 98, panelY + 26, claimsRadius, /*cellSize*/2);

        NationUiState st = NationUiState.get();
        ClaimPreviewState prev = ClaimPreviewState.get();
        WarUiState war = WarUiState.get();

        // Label the outpost name (the field itself has no built-in label)
        if (st != null && tab == Tab.CLAIMS) {
            graphics.m_280488_(this.f_96547_, "Outpost name:", panelX + 14, panelY + 86, 0xAAAAAA);
        }

        if (st == null) {
            graphics.m_280488_(this.f_96547_, "Not in a nation", panelX + 14, panelY + 52, 0xDDDDDD);

            graphics.m_280488_(this.f_96547_, "Nation name:", panelX + 14, panelY + 64, 0xAAAAAA);
            graphics.m_280488_(this.f_96547_, "Tag (optional, 2-5):", panelX + 14, panelY + 96, 0xAAAAAA);
        } else {
            // The nation colour's low 24 bits are made fully opaque, so 0x3366CC draws as
            // 0xFF3366CC.
            int c = 0xFF000000 | (st.color() & 0xFFFFFF);
            graphics.m_280488_(this.f_96547_, st.name() + " [" + st.abbr() + "]", panelX + 14, panelY + 56, c);
            graphics.m_280488_(this.f_96547_, "Points: " + st.points(), panelX + 14, panelY + 68, 0xDDDDDD);
            graphics.m_280488_(this.f_96547_, "Pending: " + st.pending().size(), panelX + 140, panelY + 68, 0xDDDDDD);
        }

        // Claims preview panel (client-side only)
        if (tab == Tab.CLAIMS && prev != null) {
            // The preview text starts at panelY+80, in 10 px steps.
            int y0 = panelY + 80;
            int x0 = panelX + 14;

            graphics.m_280488_(this.f_96547_, "Chunk: " + prev.chunkX() + ", " + prev.chunkZ(), x0, y0, 0xDDDDDD);
            y0 += 10;

            // Owner line: show colored nation owner (if any)
            int ownerLineColor = 0xDDDDDD;
            String ownerLine;
            switch (prev.status()) {
                case UNCLAIMED -> ownerLine = "Status: Unclaimed";
                case OWNED_BY_US -> ownerLine = "Status: Claimed (You)";
                // Another nation's chunk is drawn in that nation's colour, named by its
                // abbreviation when non-empty and otherwise by its name.
                case OWNED_BY_OTHER -> {
                    ownerLineColor = 0xFF000000 | (prev.ownerNationColor() & 0xFFFFFF);
                    String who = (prev.ownerNationAbbr() != null && !prev.ownerNationAbbr().isEmpty())
                        ? prev.ownerNationAbbr()
                        : prev.ownerNationName();
                    ownerLine = "Status: Claimed (" + who + ")";
                }
                default -> ownerLine = "Status: ?";
            }
            graphics.m_280488_(this.f_96547_, ownerLine, x0, y0, ownerLineColor);
            y0 += 10;

            String costLine = "Regular cost: " + prev.regularCost();
            if (prev.discountApplied()) costLine += " (discount)";
            if (prev.increaseApplied()) costLine += " (increase)";
            graphics.m_280488_(this.f_96547_, costLine, x0, y0, 0xDDDDDD);
            y0 += 10;

            graphics.m_280488_(this.f_96547_,
                "Owned nearby: " + prev.ownedInDiscountArea() + " | Other nearby: " + prev.otherInIncreaseArea(),
                x0, y0, 0xAAAAAA
            );
            y0 += 10;

            // Each eligible action adds a word; when none does, the line is replaced with
            // "(none)".
            String elig = "Eligible: " + (prev.eligibleRegularClaim() ? "Claim " : "") + (prev.eligibleOutpostCreate() ? "OutpostCreate " : "") + (prev.eligibleOutpostConvert() ? "OutpostConvert " : "");
            if (elig.equals("Eligible: ")) elig = "Eligible: (none)";
            graphics.m_280488_(this.f_96547_, elig, x0, y0, 0xAAAAAA);
            y0 += 10;

            graphics.m_280488_(this.f_96547_, prev.hint(), x0, y0, 0xAAAAAA);
        }

        // Auto-request nearby claim data for the mini-map
        if (claimsCooldownTicks > 0) claimsCooldownTicks--;
        // The mini-map request is also attempted every frame, still limited by cooldown and
        // movement.
        requestClaimsMaybe(false);

        // War panel
        if (tab == Tab.WAR) {
            int x0 = panelX + 14;
            int y0 = panelY + 80;
            // Without a war only "War: none" is drawn; otherwise the status, the created, started
            // and ended times, and the player's side.
            if (war == null) {
                graphics.m_280488_(this.f_96547_, "War: none", x0, y0, 0xDDDDDD);
            } else {
                graphics.m_280488_(this.f_96547_, "War: " + war.status() + " | created " + formatEpochMs(war.createdAtMs()), x0, y0, 0xDDDDDD);
                y0 += 10;
                graphics.m_280488_(this.f_96547_, "Started: " + formatEpochMs(war.startedAtMs()) + " | Ended: " + formatEpochMs(war.endedAtMs()), x0, y0, 0xDDDDDD);
                y0 += 10;
                graphics.m_280488_(this.f_96547_, "Your side: " + war.selfSide(), x0, y0, 0xDDDDDD);
            }
        }

        // Widgets are drawn last so the buttons and boxes sit on top of the panel and text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Returns def for anything Integer.parseInt rejects, such as "", "12a" or "2147483648", which
     * overflows int.
     */
    private static int parseIntSafe(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * Combines whichever parts are non-empty: name and abbreviation give "Alpha [ALP]", only the
     * abbreviation gives "[ALP]", and a null reference or neither part gives "?".
     */
    private static String safeNation(NationUiState.NationRef r) {
        if (r == null) return "?";
        String ab = r.abbr() == null ? "" : r.abbr();
        String nm = r.name() == null ? "" : r.name();
        if (!nm.isEmpty() && !ab.isEmpty()) return nm + " [" + ab + "]";
        if (!nm.isEmpty()) return nm;
        if (!ab.isEmpty()) return "[" + ab + "]";
        return "?";
    }

    /**
     * Minute-precision format in the system default time zone, so the same instant reads
     * differently on clients in different zones.
     */
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        .withZone(ZoneId.systemDefault());

    /**
     * Zero and negative values mean "not set" and show "-"; if formatting throws, the raw number
     * is shown.
     */
    private static String formatEpochMs(long ms) {
        if (ms <= 0) return "-";
        try {
            return TS.format(Instant.ofEpochMilli(ms));
        } catch (Exception ignored) {
            return Long.toString(ms);
        }
    }

    /**
     * Requests claims in a square of claimsRadius chunks around the player. Without force it sends
     * only when the cooldown is over and the player has changed chunk or dimension, and any send
     * restarts the 40-count cooldown. Nothing is sent without a level and player, and any
     * throwable is swallowed.
     */
    private void requestClaimsMaybe(boolean force) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return;
            if (!force && claimsCooldownTicks > 0) return;

            ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
            String dimS = dim.toString();

            int cx = mc.f_91074_.m_146902_().f_45578_;
            int cz = mc.f_91074_.m_146902_().f_45579_;

            // A forced call still updates the stored chunk and dimension, so the next unforced
            // call compares against it.
            boolean moved = (cx != lastClaimsChunkX) || (cz != lastClaimsChunkZ) || !dimS.equals(lastClaimsDim);
            if (!force && !moved) return;

            lastClaimsDim = dimS;
            lastClaimsChunkX = cx;
            lastClaimsChunkZ = cz;
            claimsCooldownTicks = 40;

            // For a player in chunk (10, -3) and radius 24 the box runs from (-14, -27) to (34,
            // 21), which is 49×49 = 2401 chunks.
            int minCx = cx - claimsRadius;
            int minCz = cz - claimsRadius;
            int maxCx = cx + claimsRadius;
            int maxCz = cz + claimsRadius;

            NairNet.sendToServer(new C2SRequestClaimsPacket(dim, minCx, minCz, maxCx, maxCz));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws one cell per cached claim around the player's chunk, with z increasing downward. It
     * draws nothing, not even the frame, until the cache holds the current dimension, and any
     * throwable is swallowed.
     */
    private void renderClaimsMiniMap(GuiGraphics graphics, int x, int y, int radius, int cell) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return;
            ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
            // The cache is keyed by a single dimension, so after a dimension change the map stays
            // blank until a request for the new one is answered.
            if (ClientClaimCache.getDim() == null || !dim.equals(ClientClaimCache.getDim())) return;

            int cx0 = mc.f_91074_.m_146902_().f_45578_;
            int cz0 = mc.f_91074_.m_146902_().f_45579_;
            // For radius 24 and cell 2 the grid is 49 cells and 98 px a side, drawn inside a 2 px
            // dark frame.
            int size = radius * 2 + 1;
            int w = size * cell;
            int h = size * cell;

            graphics.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xAA000000);

            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    int cx = cx0 + dx;
                    int cz = cz0 + dz;
                    ClientClaimCache.Info info = ClientClaimCache.get(cx, cz);
                    if (info == null) continue;

                    int col = info.color;
                    // Cells use the claim colour's low 24 bits; relation 1 uses a lower alpha than
                    // the default and relation 2 a higher one, so the three cases differ in
                    // opacity only.
                    int argb = 0x66000000 | (col & 0xFFFFFF);
                    if (info.relation == 1) argb = 0x55000000 | (col & 0xFFFFFF);
                    else if (info.relation == 2) argb = 0x88000000 | (col & 0xFFFFFF);

                    // Offsets are shifted by the radius, so dx = -24 lands at x and dx = 24 at
                    // x+96.
                    int px = x + (dx + radius) * cell;
                    int pz = y + (dz + radius) * cell;

                    graphics.m_280509_(px, pz, px + cell, pz + cell, argb);

                    // Outpost chunks get a single white pixel in the cell's top-left corner.
                    if (info.outpost) {
                        graphics.m_280509_(px, pz, px + 1, pz + 1, 0xFFFFFFFF);
                    }
                }
            }

            // The player's cell, at x+48 and y+48 for radius 24, is marked by a white bar along
            // its top and another down its left side.
            int cpx = x + radius * cell;
            int cpy = y + radius * cell;
            graphics.m_280509_(cpx - 1, cpy - 1, cpx + cell + 1, cpy + 1, 0xFFFFFFFF);
            graphics.m_280509_(cpx - 1, cpy - 1, cpx + 1, cpy + cell + 1, 0xFFFFFFFF);

            graphics.m_280488_(this.f_96547_, "Claims (local)", x, y - 10, 0xFFFFFF);
        } catch (Throwable ignored) {
        }
    }}
