/*
 * Institution data of a household record, with the technical responsible's CNS, role and phone, as
 * a Lombok bean.
 */
package br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InstituicaoPermanenciaTransport {

	private String nomeInstituicaoPermanencia;

	private Boolean stOutrosProfissionaisVinculados;

	private String cnsResponsavelTecnico;

	private String cargoInstituicao;

	private String telefoneResponsavelTecnico;
}
