package br.ufsc.bridge.pec.model.territorio;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Grau de parentesco de um membro com o responsável da família (código da ficha individual).
 */
@Entity
@Table(name = "tb_grau_parentesco")
@Getter
@Setter
public class GrauParentesco {

	/**
	 * No generator: ids are the record's codes and must be set explicitly.
	 */
	@Id
	@Column(name = "co_grau_parentesco")
	private Long id;
}
