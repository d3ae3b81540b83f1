/*
 * Declares the callback a skill slot uses to report a click with its skill id.
 */
package com.example.bodymnq.skill;

public class SkillListener {
    public interface SkillLabListener {
        //id 为空表示空的技能格
        void onClick(Long id);
    }
}
