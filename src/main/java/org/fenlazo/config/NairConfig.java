/*
 * Declares the mod's configuration schema with Forge's config builder and exposes each entry as a
 * static handle for the rest of the mod to read. A static initializer walks the builder one
 * section at a time: it pushes a named group, defines that group's keys with defaults and allowed
 * ranges, then pops back to the root. When every section is done it builds SPEC from the
 * accumulated definitions. All handles and SPEC are assigned in that single pass when the class
 * loads. The values behind the handles can only be read once Forge has loaded a config file for
 * SPEC.
 */
package org.fenlazo.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A holder with no instances. Its state is entirely static, and it is written once by the
 * initializer below.
 */
public final class NairConfig {
  /**
   * SPEC is the only final field because the builder is finished exactly once, at the end of the
   * static block. The handles stay non-final, but nothing here writes them after that block.
   */
  public static final ForgeConfigSpec SPEC;

  // Core
  public static ForgeConfigSpec.BooleanValue OP_BYPASS;

  public static ForgeConfigSpec.BooleanValue POINTS_ENABLED;

  // Points generation
  public static ForgeConfigSpec.IntValue POINTS_PER_HOUR_PER_PLAYER;
  public static ForgeConfigSpec.IntValue NATION_CREATION_MIN_PLAYTIME_SECONDS;
  public static ForgeConfigSpec.BooleanValue AUTO_CLAIM_CAPITAL_ON_CREATE;

  public static ForgeConfigSpec.BooleanValue CHAT_FORMAT_ENABLED;
  public static ForgeConfigSpec.BooleanValue PREFIX_SYNC_ON_CHAT;

  // Claims / purchasing
  public static ForgeConfigSpec.IntValue CLAIM_COST_BASE;
  public static ForgeConfigSpec.IntValue CLAIM_COST_PER_CHUNK;
  public static ForgeConfigSpec.IntValue CLAIM_COST_MIN;
  public static ForgeConfigSpec.IntValue CLAIM_COST_MAX;
  public static ForgeConfigSpec.IntValue CLAIM_DISCOUNT_NEAR_OWNED_THRESHOLD; // (>=18) of surrounding 5x5 (excluding center)
  public static ForgeConfigSpec.IntValue CLAIM_INCREASE_NEAR_OTHER_THRESHOLD; // (>=18) of surrounding 9x9 (excluding center)
  public static ForgeConfigSpec.IntValue CLAIM_SWEETSPOT_ENABLE_AFTER_CHUNKS;
  public static ForgeConfigSpec.IntValue CLAIM_SWEETSPOT_TARGET_MEMBERS;
  public static ForgeConfigSpec.IntValue CLAIM_SWEETSPOT_STEP_PCT;
  public static ForgeConfigSpec.BooleanValue REQUIRE_PURCHASE_PERM;

  // Outposts
  public static ForgeConfigSpec.IntValue OUTPOST_TP_COOLDOWN_SECONDS;
  public static ForgeConfigSpec.IntValue OUTPOST_TP_WARMUP_SECONDS;
  public static ForgeConfigSpec.BooleanValue OUTPOST_TP_REQUIRE_FULL_HEALTH;
  public static ForgeConfigSpec.BooleanValue OUTPOST_CONVERT_REQUIRES_FULL_3X3;

  // War / diplomacy
  public static ForgeConfigSpec.IntValue WAR_DECLARE_COST;
  public static ForgeConfigSpec.IntValue WAR_SURRENDER_COST;
  public static ForgeConfigSpec.IntValue WAR_UI_DEFAULT_DELAY_MINUTES;
  public static ForgeConfigSpec.IntValue WAR_DEFENDER_ADJUST_DAYS;
  public static ForgeConfigSpec.IntValue WAR_ATTACKER_FINALIZE_HOURS;
  public static ForgeConfigSpec.IntValue WAR_START_BACKOFF_BASE_SECONDS;
  public static ForgeConfigSpec.IntValue WAR_START_BACKOFF_MAX_SECONDS;
  public static ForgeConfigSpec.BooleanValue WAR_ALLY_BYPASS;

  // Protections
  public static ForgeConfigSpec.BooleanValue PROTECT_BREAK;
  public static ForgeConfigSpec.BooleanValue PROTECT_PLACE;
  public static ForgeConfigSpec.BooleanValue PROTECT_INTERACT;
  public static ForgeConfigSpec.BooleanValue PROTECT_ENTITIES;
  public static ForgeConfigSpec.BooleanValue PROTECT_EXPLOSIONS;
  public static ForgeConfigSpec.BooleanValue AUTOMATION_AUTO_REGISTER_NEARBY;
  public static ForgeConfigSpec.DoubleValue AUTOMATION_AUTO_REGISTER_RADIUS;

  // Discord mirroring (webhook-based)
  public static ForgeConfigSpec.BooleanValue DISCORD_ENABLED;
  public static ForgeConfigSpec.ConfigValue<String> DISCORD_NATION_FORUM_WEBHOOK;
  public static ForgeConfigSpec.ConfigValue<String> DISCORD_WAR_WEBHOOK;
  public static ForgeConfigSpec.IntValue DISCORD_MIN_SECONDS_BETWEEN_POSTS;
  public static ForgeConfigSpec.BooleanValue DISCORD_RECREATE_THREAD_ON_EDIT_FAIL;

  // Xaero World Map overlay
  public static ForgeConfigSpec.BooleanValue XAERO_OVERLAY_ENABLED;
  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_OUTLINES;
  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_NATION_LABELS;
  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_OUTPOST_LABELS;

  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_TOOLTIPS;
  public static ForgeConfigSpec.BooleanValue XAERO_TOOLTIP_SHOW_COST;
  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_REL_SELF;
  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_REL_ALLY;
  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_REL_ENEMY;
  public static ForgeConfigSpec.BooleanValue XAERO_SHOW_REL_NEUTRAL;

  // Label tuning (zoom/noise control)
  public static ForgeConfigSpec.DoubleValue XAERO_MIN_NATION_LABEL_SCALE;
  public static ForgeConfigSpec.DoubleValue XAERO_MIN_OUTPOST_LABEL_SCALE;
  public static ForgeConfigSpec.IntValue XAERO_LABEL_MIN_REGION_CHUNKS;

  static {
    // The builder records each definition under the current path of pushed section names. That is
    // why the key "enabled" can be reused in points, chat, discord and xaeroOverlay without
    // clashing, for example points.enabled versus chat.enabled.
    ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

    // Every push is matched by a pop before the next section starts. If a pop were dropped, every
    // later key would nest under the still-open section and its path in the file would change.
    b.push("core");
    OP_BYPASS = b
            .comment("If true, OPs (permission level 2+) bypass all nation protections.")
            .define("opBypass", true);
    b.pop();

    b.push("points");
    POINTS_ENABLED = b
            .comment("If false, nations will not accrue points from playtime (playtime is still tracked for nation creation gating).")
            .define("enabled", true);
    // defineInRange attaches bounds that Forge checks when the file is loaded, so a value outside
    // 0 to 1,000,000 is treated as invalid rather than passed through.
    POINTS_PER_HOUR_PER_PLAYER = b
            .comment("How many points each online player contributes to their nation per hour. Default: 1.")
            .defineInRange("pointsPerHourPerPlayer", 1, 0, 1_000_000);
    // The default 3 * 60 * 60 is 10,800 seconds. The cap 365 * 24 * 3600 is 31,536,000 seconds,
    // one year, which still fits in an int.
    NATION_CREATION_MIN_PLAYTIME_SECONDS = b
            .comment("Minimum total playtime seconds required to create a nation. Default: 3 hours.")
            .defineInRange("nationCreationMinPlaytimeSeconds", 3 * 60 * 60, 0, 365 * 24 * 3600);
    AUTO_CLAIM_CAPITAL_ON_CREATE = b
            .comment("If true, the mod attempts to claim your current chunk as your capital when creating a nation (only if unclaimed).")
            .define("autoClaimCapitalOnCreate", true);
    b.pop();

    b.push("chat");
    CHAT_FORMAT_ENABLED = b
            .comment("If true, formats chat messages with nation prefix + role label.")
            .define("enabled", true);
    PREFIX_SYNC_ON_CHAT = b
            .comment("If true, sync scoreboard-team prefixes whenever someone talks (heavier on busy servers).")
            .define("syncPrefixesOnChat", false);
    b.pop();

    b.push("claims");
    CLAIM_COST_BASE = b
            .comment("Base claim cost (your rule: base + nationClaimCount). Default: 3")
            .defineInRange("costBase", 3, 0, 1_000_000);
    CLAIM_COST_PER_CHUNK = b
            .comment("Per-owned-chunk multiplier applied to claimCount. Default: 1")
            .defineInRange("costPerChunkOwned", 1, 0, 1_000_000);
    // The minimum and maximum cost are each checked only against their own bounds. The minimum may
    // be 0 while the maximum starts at 1, and nothing here compares the two entries.
    CLAIM_COST_MIN = b
            .comment("Minimum final claim cost. Default: 1")
            .defineInRange("costMin", 1, 0, 1_000_000);
    CLAIM_COST_MAX = b
            .comment("Maximum final claim cost. Default: 50")
            .defineInRange("costMax", 50, 1, 1_000_000);

    // A 5x5 area has 25 chunks, and leaving out the center gives 24. That is why 24 is the upper
    // bound. The default of 18 means 18 of 24, or 75 percent, of the ring.
    CLAIM_DISCOUNT_NEAR_OWNED_THRESHOLD = b
            .comment("If >= this many of the surrounding 5x5 (excluding center) are yours, apply 25% discount. Default: 18")
            .defineInRange("discount5x5Threshold", 18, 0, 24);
    // A 9x9 area has 81 chunks, 80 without the center, which fixes the upper bound at 80. The same
    // default of 18 here is only 18 of 80, about 22.5 percent, so this trigger is far easier to
    // reach than the 5x5 one.
    CLAIM_INCREASE_NEAR_OTHER_THRESHOLD = b
            .comment("If >= this many of the surrounding 9x9 (excluding center) are other nations, apply 25% increase. Default: 18")
            .defineInRange("increase9x9Threshold", 18, 0, 80);

    CLAIM_SWEETSPOT_ENABLE_AFTER_CHUNKS = b
            .comment("Enable the sweet-spot multiplier once a nation owns at least this many chunks. Default: 25")
            .defineInRange("sweetSpotEnableAfterChunks", 25, 0, 1_000_000);
    // The lower bound of 1 keeps the target member count from being zero.
    CLAIM_SWEETSPOT_TARGET_MEMBERS = b
            .comment("Sweet-spot target member count (your idea: ~12). Default: 12")
            .defineInRange("sweetSpotTargetMembers", 12, 1, 10_000);
    CLAIM_SWEETSPOT_STEP_PCT = b
            .comment("Sweet-spot penalty: +X% per member away from target. Default: 2")
            .defineInRange("sweetSpotStepPercent", 2, 0, 100);

    REQUIRE_PURCHASE_PERM = b
            .comment("If true, buying land/outposts requires the matching role permission nodes.")
            .define("requirePurchasePerm", true);
    b.pop();

    b.push("outposts");
    // The default 15 * 60 is 900 seconds. The upper bound 24 * 3600 is 86,400 seconds, one day.
    OUTPOST_TP_COOLDOWN_SECONDS = b
            .comment("Cooldown after a successful outpost teleport. Default: 15 minutes.")
            .defineInRange("tpCooldownSeconds", 15 * 60, 0, 24 * 3600);
    OUTPOST_TP_WARMUP_SECONDS = b
            .comment("Warmup duration for outpost TP (glowing during warmup). Default: 5 seconds.")
            .defineInRange("tpWarmupSeconds", 5, 0, 60);
    OUTPOST_TP_REQUIRE_FULL_HEALTH = b
            .comment("If true, teleport only completes if player is at full health when the warmup ends.")
            .define("tpRequireFullHealth", true);
    // This is a plain boolean with no range, like the other define calls that take a boolean
    // default.
    OUTPOST_CONVERT_REQUIRES_FULL_3X3 = b
            .comment("If true, converting an owned chunk into an outpost requires your nation to own the full surrounding 3x3.")
            .define("convertRequiresFull3x3", true);
    b.pop();

    b.push("war");
    WAR_DECLARE_COST = b
            .comment("Point cost to declare war.")
            .defineInRange("declareCost", 100, 0, 100_000_000);
    WAR_SURRENDER_COST = b
            .comment("Point cost to surrender (can go into debt).")
            .defineInRange("surrenderCost", 100, 0, 100_000_000);

    // The embedded newline splits this description over two comment lines in the generated file.
    // The cap 7 * 24 * 60 is 10,080 minutes, one week.
    WAR_UI_DEFAULT_DELAY_MINUTES = b
            .comment("Default delay used by the UI when proposing a war start time (minutes from now).\nCommands can still propose an exact epoch time.")
            .defineInRange("uiDefaultDelayMinutes", 60, 0, 7 * 24 * 60);
    // The defender window is capped at 30 days. The attacker window below is capped at 72 hours,
    // so the second negotiation step is always the narrower of the two when both use their maxima.
    WAR_DEFENDER_ADJUST_DAYS = b
            .comment("Defender negotiation window (+/- days relative to proposed start). Default: 3 days.")
            .defineInRange("defenderAdjustDays", 3, 0, 30);
    WAR_ATTACKER_FINALIZE_HOURS = b
            .comment("Attacker finalize window (+/- hours relative to defender-adjusted time). Default: 6 hours.")
            .defineInRange("attackerFinalizeHours", 6, 0, 72);

    // The lower bound of 1 keeps the base delay positive. The base and the maximum are validated
    // independently, so a base above the maximum, such as 7,200 against 3,600, passes both checks.
    WAR_START_BACKOFF_BASE_SECONDS = b
            .comment("If scheduled time hits but both sides aren't online, start is delayed with exponential backoff starting at this many seconds. Default: 30")
            .defineInRange("startBackoffBaseSeconds", 30, 1, 24 * 60 * 60);
    // The cap 7 * 24 * 3600 is 604,800 seconds, one week. The default 60 * 60 is 3,600 seconds.
    WAR_START_BACKOFF_MAX_SECONDS = b
            .comment("Maximum backoff delay between retries (seconds). Default: 3600")
            .defineInRange("startBackoffMaxSeconds", 60 * 60, 1, 7 * 24 * 3600);
    WAR_ALLY_BYPASS = b
            .comment("If true, allied nations joining a side also bypass protections vs the enemy while the war is active.")
            .define("allyBypass", false);
    b.pop();

    b.push("protections");
    // These five toggles are defined without a comment call, so they appear in the file with no
    // description.
    PROTECT_BREAK = b.define("blockBreak", true);
    PROTECT_PLACE = b.define("blockPlace", true);
    PROTECT_INTERACT = b.define("interact", true);
    PROTECT_ENTITIES = b.define("entities", true);
    PROTECT_EXPLOSIONS = b.define("explosions", true);
    b.pop();

    b.push("automation");
    AUTOMATION_AUTO_REGISTER_NEARBY = b
            .comment("If true, the server may auto-register a fake player when it first triggers inside a nation's claim IF a nearby nation member with the permission automation_auto_register is present.")
            .define("autoRegisterNearby", false);
    // This is a double entry bounded from 1.0 to 64.0 blocks. A value of 0 or a negative radius is
    // outside the range.
    AUTOMATION_AUTO_REGISTER_RADIUS = b
            .comment("Radius in blocks used by the autoRegisterNearby heuristic.")
            .defineInRange("autoRegisterRadius", 8.0, 1.0, 64.0);
    b.pop();

    b.push("discord");
    DISCORD_ENABLED = b
            .comment("If true, nation/war updates are mirrored to Discord using webhooks. Leave webhook URLs empty to disable specific endpoints.")
            .define("enabled", false);
    // A define with a String default makes an unbounded text entry: no range or pattern is
    // checked, so any string is accepted here and in warWebhookUrl.
    DISCORD_NATION_FORUM_WEBHOOK = b
            .comment("Webhook URL for a Discord Forum channel. Used to create/update one thread per nation.")
            .define("nationForumWebhookUrl", "");
    DISCORD_WAR_WEBHOOK = b
            .comment("Webhook URL for war announcements channel.")
            .define("warWebhookUrl", "");
    // Rate limit bounds are 0 to 60 seconds, with a default of 2.
    DISCORD_MIN_SECONDS_BETWEEN_POSTS = b
            .comment("Simple rate limit per webhook.")
            .defineInRange("minSecondsBetweenPosts", 2, 0, 60);
    DISCORD_RECREATE_THREAD_ON_EDIT_FAIL = b
            .comment("If true, when editing a forum post fails, the mod will create a new thread. Keeping false avoids spam from rate limits.")
            .define("recreateThreadOnEditFail", false);
    b.pop();

    b.push("xaeroOverlay");
    XAERO_OVERLAY_ENABLED = b
            .comment("Master toggle for the Xaero World Map overlay.")
            .define("enabled", true);
    // The outline, label, tooltip and relation toggles other than tooltipShowCost carry no
    // description. They all default to true.
    XAERO_SHOW_OUTLINES = b.define("showOutlines", true);
    XAERO_SHOW_NATION_LABELS = b.define("showNationLabels", true);
    XAERO_SHOW_OUTPOST_LABELS = b.define("showOutpostLabels", true);

    XAERO_SHOW_TOOLTIPS = b.define("showTooltips", true);
    XAERO_TOOLTIP_SHOW_COST = b
            .comment("If true, tooltip will show claim cost estimates for unclaimed chunks.")
            .define("tooltipShowCost", true);
    XAERO_SHOW_REL_SELF = b.define("showRelationSelf", true);
    XAERO_SHOW_REL_ALLY = b.define("showRelationAlly", true);
    XAERO_SHOW_REL_ENEMY = b.define("showRelationEnemy", true);
    XAERO_SHOW_REL_NEUTRAL = b.define("showRelationNeutral", true);

    // Scales are doubles from 0.01 to 10.0. Going by the existing note that higher means more
    // zoomed in, the defaults of 0.25 for nation labels and 0.35 for outpost labels make outpost
    // labels appear only at a closer zoom.
    XAERO_MIN_NATION_LABEL_SCALE = b
            .comment("Minimum Xaero map scale required to render nation labels (higher scale = more zoomed in).")
            .defineInRange("minNationLabelScale", 0.25, 0.01, 10.0);
    XAERO_MIN_OUTPOST_LABEL_SCALE = b
            .comment("Minimum Xaero map scale required to render outpost labels (higher scale = more zoomed in).")
            .defineInRange("minOutpostLabelScale", 0.35, 0.01, 10.0);
    // The lower bound of 1 keeps the required region size from being zero.
    XAERO_LABEL_MIN_REGION_CHUNKS = b
            .comment("Minimum contiguous owned-chunk region size required to place a nation label.")
            .defineInRange("labelMinRegionChunks", 6, 1, 10000);
    b.pop();

    // build is called after every define, so the spec covers all the handles above. Any entry
    // added after this line would not belong to SPEC.
    SPEC = b.build();
  }

  /**
   * The private constructor keeps the class from being instantiated, leaving only its static
   * members in use.
   */
  private NairConfig() {
  }
}
