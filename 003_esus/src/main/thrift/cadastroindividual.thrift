// Cadastro individual (FCI): only the identification read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual

struct IdentificacaoUsuarioCidadaoThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional string cnsResponsavelFamiliar;
	4: optional string cpfResponsavelFamiliar;
}

struct CadastroIndividualThrift {
	1: optional IdentificacaoUsuarioCidadaoThrift identificacaoUsuarioCidadao;
}
