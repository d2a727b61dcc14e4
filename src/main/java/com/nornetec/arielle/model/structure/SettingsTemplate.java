/*
 * Collects setting templates into a common list and one list per desktop platform, plus relative
 * paths of other settings files to include. getAllForPlatform combines the common list with the
 * list for the requested platform. resolveIncludes must run before the lists are complete. It
 * loads each included file from the repository and resolves that file's own includes recursively.
 * It then merges the lists and clears the include paths. The path helpers normalize the joined
 * include paths.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Stack;

public class SettingsTemplate {

    /**
     * Paths relative to the directory of the file this template came from; emptied once includes
     * are resolved.
     */
    private ImmutableList<String> includeSettingsPath;
    private ImmutableList<SettingTemplate> osx;
    private ImmutableList<SettingTemplate> win;
    private ImmutableList<SettingTemplate> linux;
    private ImmutableList<SettingTemplate> all;

    /**
     * The delegated constructor turns the null includes into an empty list.
     */
    public SettingsTemplate() {
        this(null, ImmutableList.<SettingTemplate>of(), ImmutableList.<SettingTemplate>of(), ImmutableList.<SettingTemplate>of(), ImmutableList.<SettingTemplate>of());
    }

    @JsonCreator
    public SettingsTemplate(
            @JsonProperty("includeSettings") Collection<String> includeSettingsPath,
            @JsonProperty("osx") Collection<SettingTemplate> osx,
            @JsonProperty("win") Collection<SettingTemplate> win,
            @JsonProperty("linux") Collection<SettingTemplate> linux,
            @JsonProperty("all") Collection<SettingTemplate> all) {
        // Missing JSON properties arrive as null and become empty lists, so the getters never
        // return null.
        this.includeSettingsPath = includeSettingsPath == null ? ImmutableList.<String>of() : ImmutableList.copyOf(includeSettingsPath);
        this.all = all == null ? ImmutableList.<SettingTemplate>of() : ImmutableList.copyOf(all);
        this.osx = osx == null ? ImmutableList.<SettingTemplate>of() : ImmutableList.copyOf(osx);
        this.win = win == null ? ImmutableList.<SettingTemplate>of() : ImmutableList.copyOf(win);
        this.linux = linux == null ? ImmutableList.<SettingTemplate>of() : ImmutableList.copyOf(linux);
    }


    public ImmutableList<SettingTemplate> getAllForPlatform(Version.Platform platform) {

        // Common settings come first, then the platform's own; platforms other than the three
        // listed add nothing, and no duplicates are removed.
        ImmutableList.Builder<SettingTemplate> settingsInEffect = ImmutableList.builder();
        settingsInEffect.addAll(all);

        switch (platform) {
            case WINDOWS_DESKTOP:
                settingsInEffect.addAll(win);
                break;
            case OSX:
                settingsInEffect.addAll(osx);
                break;
            case LINUX:
                settingsInEffect.addAll(linux);
                break;
            default:
                break;
        }
        return settingsInEffect.build();
    }

    public ImmutableList<SettingTemplate> getAll() {
        return all;
    }

    public ImmutableList<SettingTemplate> getLinux() {
        return linux;
    }

    public ImmutableList<SettingTemplate> getOsx() {
        return osx;
    }

    public ImmutableList<SettingTemplate> getWin() {
        return win;
    }

    public static SettingsTemplate of(SettingTemplate... settings) {
        // All given settings go into the common list, with no includes.
        SettingsTemplate template = new SettingsTemplate(null,
                Lists.<SettingTemplate>newArrayList(),
                Lists.<SettingTemplate>newArrayList(),
                Lists.<SettingTemplate>newArrayList(),
                Lists.newArrayList(settings));
        return template;
    }

    /**
     * Modifies this template so that it becomes fully resolved (no includes remaining)
     *
     * @param absoluteRootPath absolute root path needed to resolve relative include paths
     */
    public void resolveIncludes(String absoluteRootPath, BenchmarkTestDefRepository repository) {
        // Each include is resolved relative to the parent of absoluteRootPath; for example root
        // "/defs/base.json" and include "../shared/x.json" give "/defs/../shared/x.json", which
        // normalizes to "/shared/x.json".
        for (String settingsPath : includeSettingsPath) {
            Preconditions.checkNotNull(settingsPath);
            Preconditions.checkArgument(settingsPath.length() > 0);

            String parentOfPath = parentOfPath(absoluteRootPath);
            String resolvedPath = normalizePath(parentOfPath + "/" + settingsPath);
            // Backslashes are converted only after normalizing, so during normalization only
            // forward slashes act as separators.
            resolvedPath = resolvedPath.replaceAll("\\\\", "/");

            SettingsTemplate template = repository.getSettingsTemplate(resolvedPath);
            // The included file's path becomes the root for its own includes, so nested relative
            // paths resolve against that file's directory.
            template.resolveIncludes(resolvedPath, repository);

            // The common list is merged first, so the platform merges below are filtered against
            // the already enlarged common list.
            all = joinSettingsTemplate(all, template.all);
            linux = joinSettingsTemplate(linux, template.linux);
            osx = joinSettingsTemplate(osx, template.osx);
            win = joinSettingsTemplate(win, template.win);
        }
        // Cleared so that a second call loads nothing further.
        includeSettingsPath = ImmutableList.of();
    }

    /**
     * Keeps every entry already in the first list and appends included ones; the contains check
     * uses SettingTemplate equality, which compares setting types only.
     */
    private ImmutableList<SettingTemplate> joinSettingsTemplate(ImmutableList<SettingTemplate> specificSettingsTemplate, ImmutableList<SettingTemplate> includedSettingsTemplate) {
        ImmutableList.Builder<SettingTemplate> allBuilder = ImmutableList.builder();
        allBuilder.addAll(specificSettingsTemplate);

        for (SettingTemplate settingTemplate : includedSettingsTemplate) {
            // included settings are skipped when this template's common settings already define them
            if (!all.contains(settingTemplate)) {
                allBuilder.add(settingTemplate);
            }
        }
        return allBuilder.build();
    }

    public SettingTemplate getByType(SettingType type) {
        // Searches only the common list and returns the first match.
        for (SettingTemplate settingTemplate : all) {
            if (settingTemplate.getType() == type) {
                return settingTemplate;
            }
        }
        throw new IllegalArgumentException("No setting found for " + type);
    }

    public static String normalizePath(String pathToNormalize) {
        // For example "/a/b/../c" splits into "", a, b, .. and c; the stack ends as "", a, c and
        // is joined back with slashes, and the leading empty segment keeps the path absolute.
        String[] parts = pathToNormalize.split("/");
        Stack<String> pathStack = new Stack<>();
        for (String part : parts) {
            switch (part) {
                case ".":
                    continue;
                case "..":
                    // A stack of one holds only the root or first segment, so going above it
                    // throws instead of popping.
                    if (pathStack.size() == 1) {
                        throw new IllegalArgumentException("normalized path '" + pathToNormalize + "' goes out of bounds");
                    }
                    pathStack.pop();
                    break;
                default:
                    pathStack.push(part);
                    break;
            }
        }
        return StringUtils.join("/", pathStack);
    }

    public static String parentOfPath(String pathToFile) {
        // For "/a/b.json" the parts are "", a and b.json, and the parent keeps the first two.
        String[] parts = pathToFile.split("/");
        if (parts.length <= 2) { // at most one segment below the root: parent is the root
            return "/";
        }
        return StringUtils.join("/", Arrays.copyOfRange(parts, 0, parts.length - 1));
    }
}
