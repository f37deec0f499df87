// Part of the stand-in for the FancyShowCaseView library, which no registry here serves.
package me.toptas.fancyshowcase

enum class FocusShape { CIRCLE, ROUNDED_RECTANGLE }
