package io.vokal.db;

public final class R {
}
