/*
 * Holds the result of checking one mount point before a restore: the mount point's path and the
 * list of issues found there, each issue a Level with a message. Jackson builds each class through
 * its annotated constructor, and every field is set once there and then only read through getters.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

/**
 * What a restore would meet at one mount point it writes to; no issues: the mount point can take
 * the restored files.
 */
public class MountCheck {

    private final String mountPoint;
    private final List<Issue> issues;

    @JsonCreator
    public MountCheck(@JsonProperty("mountPoint") String mountPoint, @JsonProperty("issues") List<Issue> issues) {
        this.mountPoint = mountPoint;
        // The list is stored as passed, not copied. An absent "issues" property leaves it null,
        // which differs from the empty list that means no issues.
        this.issues = issues;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public static class Issue {

        private final Level level;
        private final String message;

        @JsonCreator
        public Issue(@JsonProperty("level") Level level, @JsonProperty("message") String message) {
            this.level = level;
            this.message = message;
        }

        public Level getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum Level {
        WARNING("warning"),
        ERROR("error");

        private final String value;

        Level(String value) {
            this.value = value;
        }

        @JsonValue
        public String value() {
            return value;
        }
    }
}
